// Stand-in for the unserved SafeDK runtime: only the members this app calls.
package com.safedk.android.utils;

import android.util.Log;

/** Debug log of the SafeDK call wrappers. */
public final class Logger {

    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
