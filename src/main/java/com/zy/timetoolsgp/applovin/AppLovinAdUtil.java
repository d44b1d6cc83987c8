/*
 * Runs AppLovin MAX rewarded and interstitial ads through one shared instance, with a
 * non-cancelable loading dialog shown while the user waits. A show call sets a per-format "wanted"
 * flag and posts a 10-second timeout on that format's Handler. It then shows a ready ad, waits for
 * a load already in flight, or starts a load whose onAdLoaded shows the ad if the flag is still
 * set. Display cancels the timeout; close, display failure or timeout reports to the caller's
 * listener, clears it and hides the dialog. Load failures rotate through the server-supplied unit
 * id list after a growing delay, and only interstitials are loaded again afterwards.
 */
package com.zy.timetoolsgp.applovin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.interfaces.RewardVideoListener;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

@SuppressWarnings("ALL")
public class AppLovinAdUtil {

    public static final String TAG = "AppLovin广告：";
    /**
     * Created eagerly with a private constructor, so all callers share the flags, cached ads and
     * Handlers below.
     */
    private static final AppLovinAdUtil sAppLovinAdUtil = new AppLovinAdUtil();
    /**
     * Read only by preloadInterstitialAd; rewarded ads have no preload regardless of this value.
     */
    public static final boolean PreloadAd = true;

    //加载最大超时时间
    public static final int LoadingMaxTime = 10000;
    //加载失败次数分级
    public final int[] FailTimesLevel = {5, 10, 20, Integer.MAX_VALUE};
    //加载失败间隔时间
    public final int[] SpacingLevel = {1000, 3000, 5000, 10000};

    //Dialog
    private static Dialog mDialog;
    /**
     * Kept so hideDialog can skip dismissing when the activity that owns the dialog has already
     * been destroyed.
     */
    private static FragmentActivity dialogRootActivity = null;

    private AppLovinAdUtil() {

    }

    public static AppLovinAdUtil getInstance() {
        return sAppLovinAdUtil;
    }

    //获得加载广告间隔时间
    private int getSpacingTime(int failLoadTimes) {
        // Picks the delay for the first failure level the count is below, e.g. 3 failures gives
        // 1000 ms, 5 gives 3000 ms and 25 gives 10000 ms; 0 is returned only when the count
        // reaches Integer.MAX_VALUE.
        int mSpacingTime = 0;
        for (int i = 0; i < FailTimesLevel.length; i++) {
            if (failLoadTimes < FailTimesLevel[i]) {
                mSpacingTime = SpacingLevel[i];
                break;
            }
        }
        return mSpacingTime;
    }

    //激励视频
    private final Handler mHandleReward = new Handler();
    /**
     * Holds the ad while it loads or waits to be shown; a non-null value that is not ready is
     * treated as a load in progress.
     */
    private MaxRewardedAd mRewardedAd = null;
    /**
     * True while a caller is waiting, so onAdLoaded knows whether to show immediately.
     */
    private boolean showReward = false;
    private boolean showingReward = false;
    /**
     * Guards against starting a second load; after a failure it stays true until the retry delay
     * has elapsed.
     */
    private boolean loadingReward = false;
    private RewardVideoListener mRewardVideoListener = null;
    /**
     * Set by onUserRewarded and passed to the listener on close, display failure or timeout.
     */
    boolean hadGetReward = false;
    /**
     * Index into the server's reward unit id list; failures advance it and resets return it to 0.
     */
    private int indexReward = 0;
    private int failTimesReward = 0;

    //加载激励视频
    private void loadRewardVideo(FragmentActivity pActivity) {
        // Requires a non-VIP user, a non-empty reward id list and no load in flight; indexReward
        // must be within the list, which rewardLoadFail keeps by wrapping.
        if (!LocalDataMgr.getInstance().IsVip && NetDataMgr.getInstance().getAdInfo() != null && NetDataMgr.getInstance().getAdInfo().getReward_id() != null && !NetDataMgr.getInstance().getAdInfo().getReward_id().isEmpty() && !loadingReward) {
            LogUtil.d(TAG + "激励 开始加载 " + indexReward + " " + NetDataMgr.getInstance().getAdInfo().getReward_id().get(indexReward));
            loadingReward = true;
            FirebaseEventUtils.sendEvent("reward_ad_load");
            mRewardedAd = MaxRewardedAd.getInstance(NetDataMgr.getInstance().getAdInfo().getReward_id().get(indexReward), pActivity);
            mRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                    LogUtil.d(TAG + "激励 开始播放");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                    LogUtil.d(TAG + "激励 播放完成");
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    LogUtil.d(TAG + "激励 获得奖励");
                    hadGetReward = true;
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    loadingReward = false;
                    LogUtil.d(TAG + "激励 加载成功 " + maxAd.getNetworkName() + " | " + maxAd.getRevenue());
                    FirebaseEventUtils.sendEvent("reward_ad_load_success");
                    // If the timeout has already fired, showReward is false, so the loaded ad
                    // stays cached for the next showRewardVideos call.
                    if (showReward && mRewardedAd.isReady()) {
                        mRewardedAd.showAd();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    LogUtil.d(TAG + "激励 播放");
                    rewardAdShowing();
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    LogUtil.d(TAG + "激励 关闭");
                    // Passing true counts this shown ad toward ADTimes; the display-failure path
                    // below passes false.
                    resetRewardAd(pActivity, true);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    LogUtil.d(TAG + "激励 点击");
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    LogUtil.d(TAG + "激励 加载失败 " + maxError.getMessage());
                    FirebaseEventUtils.sendEvent("reward_ad_load_fail");
                    rewardLoadFail(pActivity);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    LogUtil.d(TAG + "激励 播放失败");
                    resetRewardAd(pActivity, false);
                }
            });
            mRewardedAd.loadAd();
        } else {
            LogUtil.d(TAG + "激励 不能加载");
        }
    }

    //显示激励视频
    public void showRewardVideos(FragmentActivity pActivity, RewardVideoListener rewardVideoListener) {
        // The dialog appears even on the VIP or no-config path, where resetRewardAd hides it again
        // at once.
        showDialog(pActivity);
        mRewardVideoListener = rewardVideoListener;
        showReward = true;
        showingReward = false;
        hadGetReward = false;
        if (!LocalDataMgr.getInstance().IsVip && NetDataMgr.getInstance().getAdInfo() != null) {
            // Fires rewardAdTimeOut unless rewardAdShowing or resetRewardAd removes it first.
            mHandleReward.postDelayed(() -> rewardAdTimeOut(), LoadingMaxTime);
            if (mRewardedAd != null) {
                if (mRewardedAd.isReady()) {
                    LogUtil.d(TAG + "激励 有缓存 已加载 直接播放");
                    mRewardedAd.showAd();
                } else {
                    LogUtil.d(TAG + "激励 有缓存 加载中 等待播放");
                }
            } else {
                loadRewardVideo(pActivity);
            }
        } else {
            // VIP users are granted the reward without an ad; a missing ad config reports false.
            if (LocalDataMgr.getInstance().IsVip) {
                hadGetReward = true;
            }
            resetRewardAd(pActivity, false);
        }
    }

    //激励显示
    private void rewardAdShowing() {
        LogUtil.d(TAG + "激励 显示");
        FirebaseEventUtils.sendEvent("reward_show");
        showingReward = true;
        // Once the ad is on screen, the timeout is dropped so the ad's own close event drives the
        // listener.
        mHandleReward.removeCallbacksAndMessages(null);
    }

    //激励超时
    private void rewardAdTimeOut() {
        LogUtil.d(TAG + "激励 超时");
        if (mRewardVideoListener != null) {
            // Reports whatever hadGetReward holds, normally false, and clears showReward so a late
            // load does not pop up.
            mRewardVideoListener.getAward(hadGetReward);
            mRewardVideoListener = null;
        }
        showReward = false;
        hideDialog();
    }

    //加载激励视频失败
    private void rewardLoadFail(FragmentActivity pActivity) {
        LogUtil.d(TAG + "激励 加载失败后续动作");
        // Cleared so the next show call starts a fresh load instead of waiting on a failed ad.
        mRewardedAd = null;
        failTimesReward++;
        Handler mHandle = new Handler();
        // The retry delay comes from the running failure count; with three unit ids, index 2
        // becomes 3 and wraps to 0. Since preloadRewardAd does nothing, the retry only frees the
        // load flag and moves the index.
        mHandle.postDelayed(() -> {
            loadingReward = false;
            indexReward++;
            // Assumes the ad config still exists, since a load only starts when it did.
            if (indexReward >= NetDataMgr.getInstance().getAdInfo().getReward_id().size()) {
                indexReward = 0;
            }
            preloadRewardAd(pActivity);
        }, getSpacingTime(failTimesReward));
    }

    //重置激励视频
    private void resetRewardAd(FragmentActivity pActivity, boolean mAdShow) {
        LogUtil.d(TAG + "激励 重置");
        if (mRewardVideoListener != null) {
            mRewardVideoListener.getAward(hadGetReward);
            mRewardVideoListener = null;
        }
        // The equality check opens the VIP screen once, on the shown ad that brings the persisted
        // count up to the threshold.
        if (mAdShow && !LocalDataMgr.getInstance().IsVip) {
            LocalDataMgr.getInstance().ADTimes++;
            SharedPreferencesUtil.putInt("ADTimes", LocalDataMgr.getInstance().ADTimes);
            if (LocalDataMgr.getInstance().ADTimes == LocalDataMgr.getInstance().ADTimesShowVipDialog) {
                pActivity.startActivity(new Intent(pActivity, YearVipActivity.class));
            }
        }
        mRewardedAd = null;
        hadGetReward = false;
        // Every reset returns to the first reward unit id, so the next load starts from the top of
        // the list.
        indexReward = 0;
        showReward = false;
        showingReward = false;
        mHandleReward.removeCallbacksAndMessages(null);
        hideDialog();
        // A no-op for rewarded ads, so the next load happens only on the next showRewardVideos
        // call.
        preloadRewardAd(pActivity);
    }

    //激励视频不做预加载
    private void preloadRewardAd(FragmentActivity pActivity) {
    }

    //插屏广告
    private MaxInterstitialAd mItAd;
    private final Handler mHandleIt = new Handler();
    private boolean showIt = false;
    private boolean showingIt = false;
    private boolean loadingIt = false;
    private FullVideoListener mFullVideoListener = null;
    private int indexIt = 0;
    private int failTimesIt = 0;

    //加载插屏广告
    public void loadInterstitialAd(FragmentActivity pActivity) {
        // The extra mItAd == null check keeps a cached or loading interstitial from being replaced
        // by a new request.
        if (!LocalDataMgr.getInstance().IsVip && NetDataMgr.getInstance().getAdInfo() != null && NetDataMgr.getInstance().getAdInfo().getInterstitial_id() != null && !NetDataMgr.getInstance().getAdInfo().getInterstitial_id().isEmpty() && !loadingIt && mItAd == null) {
            loadingIt = true;
            mItAd = null;
            FirebaseEventUtils.sendEvent("interstitial_ad_load");
            String mUnitId = NetDataMgr.getInstance().getAdInfo().getInterstitial_id().get(indexIt);
            LogUtil.d(TAG + "插屏 开始加载：" + indexIt + " " + mUnitId);
            long mLoadItTime = System.currentTimeMillis();
            mItAd = new MaxInterstitialAd(mUnitId, pActivity);
            mItAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    LogUtil.d(TAG + "插屏 加载成功" + maxAd.getNetworkName() + " | " + maxAd.getRevenue());
                    FirebaseEventUtils.sendEvent("interstitial_ad_load_success");
                    // Whole seconds by integer division, e.g. 3400 ms gives 3 and the event suffix
                    // _3; loads over 10 seconds send no timing event.
                    int mLoadTime = (int) ((System.currentTimeMillis() - mLoadItTime) / 1000);
                    if (mLoadTime <= 10) {
                        FirebaseEventUtils.sendEvent("interstitial_ad_load_success_time_" + mLoadTime);
                    }
                    loadingIt = false;
                    // Shows only if a caller still wants it; otherwise the ad stays cached until
                    // showInterstitialAd finds it ready.
                    if (showIt && mItAd.isReady()) {
                        mItAd.showAd();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    interstitialAdShowing();
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    // Both close and display failure reset state and start loading the next
                    // interstitial.
                    resetInterstitialAd(pActivity);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {

                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    FirebaseEventUtils.sendEvent("interstitial_ad_load_fail");
                    LogUtil.d(TAG + "插屏 加载失败 " + maxError.getCode() + maxError.getMessage());
                    interstitialAdLoadFail(pActivity);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    resetInterstitialAd(pActivity);
                }
            });
            mItAd.loadAd();
        } else {
            LogUtil.d(TAG + "插屏 不能加载");
        }
    }

    //显示插屏广告
    public void showInterstitialAd(FragmentActivity pActivity, FullVideoListener fullVideoListener, boolean mShowDialog) {
        LogUtil.d(TAG + "播放插屏");
        mFullVideoListener = fullVideoListener;
        showIt = true;
        if (!LocalDataMgr.getInstance().IsVip && NetDataMgr.getInstance().getAdInfo() != null) {
            // Callers can show the ad without a loading dialog; the timeout is posted either way.
            if (mShowDialog) {
                showDialog(pActivity);
            }
            mHandleIt.postDelayed(() -> interstitialAdTimeOut(), LoadingMaxTime);
            if (mItAd != null) {
                if (mItAd.isReady()) {
                    LogUtil.d(TAG + "插屏 有缓存 已加载 直接播放");
                    mItAd.showAd();
                } else {
                    LogUtil.d(TAG + "插屏 有缓存 加载中 等待播放");
                }
            } else {
                loadInterstitialAd(pActivity);
            }
        } else {
            // VIP or missing config ends at once through the listener's end callback.
            resetInterstitialAd(pActivity);
        }
    }

    //取消显示插屏
    public void cancelShowInterstitial() {
        // Only stops an automatic show after load; a pending timeout still fires and calls end on
        // the listener.
        showIt = false;
    }

    //插屏正在显示
    private void interstitialAdShowing() {
        LogUtil.d(TAG + "插屏 显示");
        FirebaseEventUtils.sendEvent("interstitial_show");
        // Incremented and persisted before the switch, so the first show of the stored count sends
        // it_show_times_1; counts above 5 send no numbered event.
        LocalDataMgr.getInstance().TodayShowItTimes++;
        SharedPreferencesUtil.putInt("TodayShowItTimes", LocalDataMgr.getInstance().TodayShowItTimes);
        switch (LocalDataMgr.getInstance().TodayShowItTimes) {
            case 1:
                FirebaseEventUtils.sendEvent("it_show_times_1");
                break;
            case 2:
                FirebaseEventUtils.sendEvent("it_show_times_2");
                break;
            case 3:
                FirebaseEventUtils.sendEvent("it_show_times_3");
                break;
            case 4:
                FirebaseEventUtils.sendEvent("it_show_times_4");
                break;
            case 5:
                FirebaseEventUtils.sendEvent("it_show_times_5");
                break;
        }
        showingIt = true;
        // Drops the pending timeout so end is reported on close rather than after 10 seconds.
        mHandleIt.removeCallbacksAndMessages(null);
        if (mFullVideoListener != null) {
            mFullVideoListener.show();
        }
    }

    //插屏超时
    private void interstitialAdTimeOut() {
        LogUtil.d(TAG + "插屏 超时");
        if (mFullVideoListener != null) {
            // The listener is cleared after end so a later close or reset cannot report twice.
            mFullVideoListener.end();
            mFullVideoListener = null;
        }
        showIt = false;
        hideDialog();
    }

    //加载插屏失败
    private void interstitialAdLoadFail(FragmentActivity pActivity) {
        LogUtil.d(TAG + "插屏 加载失败后续动作");
        // Nulled so loadInterstitialAd's mItAd == null condition lets the retry start a new
        // request.
        mItAd = null;
        failTimesIt++;
        Handler mHandle = new Handler();
        // loadingIt stays true during the delay, blocking other loads; then the index wraps past
        // the list end and a new load starts.
        mHandle.postDelayed(() -> {
            loadingIt = false;
            indexIt++;
            if (indexIt >= NetDataMgr.getInstance().getAdInfo().getInterstitial_id().size()) {
                indexIt = 0;
            }
            preloadInterstitialAd(pActivity);
        }, getSpacingTime(failTimesIt));
    }

    //重置插屏
    private void resetInterstitialAd(FragmentActivity pActivity) {
        LogUtil.d(TAG + "插屏 重置");
        // Returns to the first unit id before preloading, so rotation restarts after every shown
        // or failed ad.
        indexIt = 0;
        showIt = false;
        showingIt = false;
        mHandleIt.removeCallbacksAndMessages(null);
        mItAd = null;
        if (mFullVideoListener != null) {
            mFullVideoListener.end();
            mFullVideoListener = null;
        }
        hideDialog();
        // Loads the next interstitial right away so a later show can play it without waiting.
        preloadInterstitialAd(pActivity);
    }

    //预加载插屏
    private void preloadInterstitialAd(FragmentActivity pActivity) {
        if (PreloadAd) {
            if (!LocalDataMgr.getInstance().IsVip && NetDataMgr.getInstance().getAdInfo() != null) {
                LogUtil.d(TAG + "插屏 预加载");
                loadInterstitialAd(pActivity);
            } else {
                if (LocalDataMgr.getInstance().IsVip) {
                    LogUtil.d(TAG + "插屏 IsVip 不做预加载");
                } else if (NetDataMgr.getInstance().getAdInfo() == null) {
                    LogUtil.d(TAG + "插屏 DataMgr.getInstance().getAdInfo() == null 不做预加载");
                }
            }
        }
    }


    //显示加载框
    public void showDialog(FragmentActivity pActivity) {
        // Dismisses any earlier dialog first so only the newest one is referenced.
        hideDialog();
        dialogRootActivity = pActivity;
        mDialog = new Dialog(pActivity);
        mDialog.setContentView(R.layout.loading_dialog);
        mDialog.setCancelable(false);
        // The transparent window background leaves only the loading layout's own drawing visible.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.show();
    }

    /**
     * 隐藏加载框
     */
    public void hideDialog() {
        // Dismissing a dialog whose activity is destroyed is skipped; the old reference then stays
        // until showDialog replaces it.
        if (dialogRootActivity != null && !dialogRootActivity.isDestroyed()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
