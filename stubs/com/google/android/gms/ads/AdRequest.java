// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads;

/** An ad request; it carries no targeting here. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
