// Stand-in for Google Mobile Ads (play-services-ads; the served 19.0.1 lacks what the app uses): only the members this app calls. No ad ever loads.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * An app-open ad. With no ad service, {@link #load} always fails, so no instance is ever handed
 * out.
 */
public abstract class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** Error code of a request that got no ad. */
    private static final int NO_FILL = 3;

    protected AppOpenAd() {
    }

    /**
     * Requests an ad for {@code adUnitId}: the callback's {@code onAdFailedToLoad} is posted to
     * the main thread, since there is no ad service here.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        // Every load fails with code 3, the SDK's no-fill code. The SDK itself fetches an ad and
        // can call onAdLoaded with it.
        final LoadAdError error = new LoadAdError(NO_FILL, "no ad service here");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** Result of {@link #load}; both methods do nothing unless overridden. */
    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
