// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads;

/** An error code and a message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
