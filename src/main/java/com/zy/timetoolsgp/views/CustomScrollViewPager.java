/*
 * A ViewPager whose swipe paging can be switched off with setScroll(false). While off, it neither
 * intercepts nor handles touches, so events stay with the child pages and swipes do not change the
 * page.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CustomScrollViewPager extends ViewPager {

    /**
     * True by default, so it acts like a plain ViewPager until turned off.
     */
    private boolean isScroll = true;

    public CustomScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            // Returning false leaves the event unconsumed, so it goes back up to the parent.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

}
