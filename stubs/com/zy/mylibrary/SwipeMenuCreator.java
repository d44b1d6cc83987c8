// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

/**
 * Fills the swipe menu of a list row with its items; called once for each row view the list
 * builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
