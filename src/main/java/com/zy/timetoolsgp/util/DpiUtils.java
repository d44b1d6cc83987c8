/*
 * Converts between dp, sp and px and reports the screen size, all from the system Resources
 * instead of an app context.
 */
package com.zy.timetoolsgp.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size from the system display metrics.
 */
public class DpiUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dipTopx(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int pxTodip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }
}
