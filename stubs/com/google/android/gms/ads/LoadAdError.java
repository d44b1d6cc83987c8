// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
