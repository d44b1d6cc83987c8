// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads;

/** Events of an ad shown full screen; every method does nothing unless overridden. */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
