package com.zy.timetoolsgp;

import androidx.lifecycle.MutableLiveData;

import com.zy.timetoolsgp.beans.CheckUpdateBean;
import com.zy.timetoolsgp.util.ACache;

import okhttp3.OkHttpClient;

/**
 * Process-wide values. MainApplication sets OkHttpClient and sWidgetACache in onCreate.
 */
public class Constants {
    // Sent with every server request as "version" and "platform"; both are part of the sign
    public static String API_Version = "1.0";
    public static String Platform = "android";

    public static OkHttpClient OkHttpClient;

    /**
     * The last version check answer, read when the home screen decides on the update dialog.
     */
    public static CheckUpdateBean sCheckUpdateBean;

    /**
     * Holds the 2x2 widget settings as JSON under "widget_2x2".
     */
    public static ACache sWidgetACache;

    /**
     * Whether the app is exempt from battery optimisation, so the widget service may keep running.
     * Its value is null until first set, which must happen on the main thread.
     */
    private static final MutableLiveData<Boolean> sCanRunBackground = new MutableLiveData<>();

    public static void changeCanRunBackground(boolean canRunBackground) {
        sCanRunBackground.setValue(canRunBackground);
    }

    public static MutableLiveData<Boolean> getCanRunBackground() {
        return sCanRunBackground;
    }
}
