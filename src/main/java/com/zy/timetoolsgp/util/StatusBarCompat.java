/*
 * Reads the status bar height from the framework's own dimension resource, which it looks up by
 * name.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;

public class StatusBarCompat {

    /**
     * The system status bar height in px, 0 if the platform does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
