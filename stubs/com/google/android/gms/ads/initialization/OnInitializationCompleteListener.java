// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads.initialization;

/** Called once {@link com.google.android.gms.ads.MobileAds#initialize} has finished. */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
