// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a native ad's views. Registering the asset views and the ad tells the ad service
 * which views to watch for clicks and impressions; with no ad service there is nothing to report,
 * so the registrations have no effect.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view) {
        // no ad service to report headline clicks to
    }

    public void setCallToActionView(View view) {
        // no ad service to report call-to-action clicks to
    }

    public void setNativeAd(NativeAd ad) {
        // no ad service to report the impression to
    }
}
