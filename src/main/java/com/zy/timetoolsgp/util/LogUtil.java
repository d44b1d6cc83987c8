/*
 * Logging wrapper with a fixed tag. Debug and info lines depend on the public DEBUG flag, while
 * errors are always written.
 */
package com.zy.timetoolsgp.util;

import android.util.Log;

/**
 * The app's logger: one fixed tag, switched off by DEBUG.
 */
public class LogUtil {
    private static final String TAG = "TimeTools";
    public static boolean DEBUG = true;

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
