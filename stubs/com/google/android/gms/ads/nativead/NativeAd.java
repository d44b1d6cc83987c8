// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** A loaded native ad's assets. None is ever loaded here. */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    /** The advertiser's icon, or null. */
    public abstract Image getIcon();

    /** An image asset: a ready drawable and/or the address it comes from. */
    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
