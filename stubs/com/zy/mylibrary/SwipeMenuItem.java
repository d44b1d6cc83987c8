// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

import android.content.Context;
import android.graphics.Color;

/**
 * One button of a swipe menu: a background, and an icon and/or a title, in a column of the given
 * width.
 */
public class SwipeMenuItem {

    private int mIcon;
    private int mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize = 14;
    private int mTitleColor = Color.WHITE;

    /**
     * The menu view is built later with the list's own context, so this one is not kept.
     */
    public SwipeMenuItem(Context context) {
    }

    /**
     * @param icon drawable resource, 0 for none
     */
    public void setIcon(int icon) {
        mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * @param background drawable or colour resource, 0 for none
     */
    public void setBackground(int background) {
        mBackground = background;
    }

    public int getBackground() {
        return mBackground;
    }

    /**
     * @param width in pixels
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @param titleSize in sp
     */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }
}
