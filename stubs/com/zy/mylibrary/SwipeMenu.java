// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, left to right in the order they were added.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }
}
