package com.zy.timetoolsgp.google;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * AdMob side of the ads: whether ads are shown at all, the banner frame and the native ad that
 * list adapters poll for.
 */
public class GoogleAdUtil {

    private static GoogleAdUtil sInstance;

    private boolean mShowAd = true;

    private GoogleAdUtil() {
    }

    public static synchronized GoogleAdUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAdUtil();
        }
        return sInstance;
    }

    /**
     * The server's is_show_ad switch.
     */
    public void setShowAd(boolean showAd) {
        mShowAd = showAd;
    }

    /**
     * Hides the banner frame and drops whatever banner it holds.
     */
    public void hideBanner(FrameLayout adLayout) {
        if (adLayout == null) {
            return;
        }
        adLayout.removeAllViews();
        adLayout.setVisibility(View.GONE);
    }

    /**
     * The loaded native ad, or null while none has loaded. Nothing loads one, so list adapters
     * keep their rows ad-free.
     */
    public NativeAd getNativeAd() {
        return null;
    }
}
