/*
 * Names the app's usage events and records one by writing its name to the debug log, so nothing is
 * recorded while LogUtil.DEBUG is false.
 */
package com.zy.timetoolsgp.util;

/**
 * Usage events. No analytics SDK is in the build, so an event is only logged.
 */
public class FirebaseEventUtils {
    public static final String ADD_NEW_EVENT = "add_new_event";
    public static final String CLICK_ADD_EVENT_BTN = "click_add_event_btn";
    public static final String GOOD_COMMENT = "good_comment";
    public static final String SHARE_APP = "share_app";
    public static final String SHARE_IMG = "share_img";

    public static void sendEvent(String name) {
        LogUtil.d("event: " + name);
    }
}
