/*
 * Runs the launch screen: it starts local, network and widget data, waits for a VIP-state event or
 * a 2 s timeout, then either goes home after 2 s (VIP) or tries a full-screen ad before going
 * home. doNext picks the path. The non-VIP path tries an app-open ad first, falls back to an
 * interstitial if that ad is missing or fails, and has a 10 s auto-skip that is dropped once an ad
 * shows. The flags hadCheckVip, notHadSkipHome and adShowing are shared by every callback.
 * gotoHome is the single exit and runs at most once.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.AdInfoBean;
import com.zy.timetoolsgp.google.GoogleAdUtil;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.interfaces.SplashListener;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

import java.io.IOException;

public class SplashActivity extends BaseActivity {

    /**
     * Set when the app-open ad request begins and read in startShowAd to measure how long the ad
     * took to appear.
     */
    private long startTime;

    private AppOpenAd appOpenAd = null;

    /**
     * Holds the delayed jump home on both paths: 2 s for VIP, 10 s fallback otherwise. Its
     * callbacks are cleared when an ad shows, and the field is set to null in gotoHome, so nothing
     * may post to it after going home.
     */
    private Handler mAutoSkipHandler = new Handler();
    /**
     * Becomes true once the VIP state is known, from the event or the timeout. It stops doNext
     * from running twice, and gotoHome refuses to run while it is false.
     */
    private boolean hadCheckVip = false;
    /**
     * True until gotoHome runs. Late ad loads and ad callbacks check it so they do nothing after
     * leaving the screen.
     */
    private boolean notHadSkipHome = true;
    /**
     * The intent that is forwarded to MainActivity. Reusing the launch intent keeps its extras and
     * data, because gotoHome only changes its target class.
     */
    private Intent mIntent = null;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_splash);
    }

    @Override
    public void doSomethingOnCreate() {
        FirebaseEventUtils.sendEvent("splash");
        // When there is no launch intent, an empty one is used so gotoHome always has an intent to
        // retarget.
        if(getIntent()!=null){
            mIntent = getIntent();
            NotificationUtil.hideFloatView();
        }else{
            mIntent = new Intent();
        }
        AppUtils.hideStatusBar(this);
        hideStatusView();

        ((ImageView) findViewById(R.id.logo_iv)).setImageResource(R.mipmap.logo_red);

        LogUtil.i("加载本地数据");
        // Local data is set up before network data. The VIP flag read later comes from
        // LocalDataMgr.
        LocalDataMgr.getInstance().init();

        LogUtil.i("加载网络数据");
        NetDataMgr.getInstance().init(this);

       WidgetMgr.getInstance().init();
       // Fall back to proceeding if the VIP state event has not arrived within 2s
       new Handler().postDelayed(() -> {
           if(!hadCheckVip){
               LogUtil.d("vip 初始化超时："+LocalDataMgr.getInstance().IsVip);
               hadCheckVip = true;
               doNext();
           }
       },2000);
    }

    @Override
    public void doSomethingOnStart() {
    }

    @Override
    public void doSomethingOnResume() {
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Only an event with code 700 counts, and only the first one before the timeout. Later
        // events do not start a second ad or skip chain.
        if(event.getCode() == 700 && !hadCheckVip){
            LogUtil.d("vip 初始化完成："+LocalDataMgr.getInstance().IsVip);
            hadCheckVip = true;
            doNext();
        }
    }

    /**
     * Runs exactly once per launch because both callers set hadCheckVip first. That flag also lets
     * gotoHome pass its VIP guard.
     */
    private void doNext(){
        LogUtil.i("doNext");
        if(LocalDataMgr.getInstance().IsVip){
            FirebaseEventUtils.sendEvent("splash_show_ad_fail_by_vip");
            // VIP users see no ad and simply wait 2 s on the splash screen.
            mAutoSkipHandler.postDelayed(this::gotoHome, 2000);
        }else {
            initAppLovinAdSDK();
            // This is the upper bound on waiting for an ad. If no ad has started by 10 s, the
            // fallback goes home. startShowAd removes this pending task when an ad appears, so
            // only the ad's close or end callback ends the splash then.
            mAutoSkipHandler.postDelayed(() -> {
                if(adShowing){
                    LogUtil.i("跳转首页：10s超时，广告播放中，不处理");
                }else{
                    LogUtil.i("跳转首页：10s超时，跳转");
                    FirebaseEventUtils.sendEvent("splash_show_ad_fail");
                    gotoHome();
                }
            }, 10000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash screen before gotoHome.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAdSDK(){
        if (NetDataMgr.getInstance().getAdInfo()==null){
            String json = AppUtils.getFileFromAssets(mContext, "ad_info.json");
            AdInfoBean adInfoBean = new Gson().fromJson(json, AdInfoBean.class);
            NetDataMgr.getInstance().setAdInfo(adInfoBean.getData());
            MobileAds.initialize(this, initializationStatus -> {  });
            GoogleAdUtil.getInstance().setShowAd(adInfoBean.getData().isIs_show_ad());
        }

        LogUtil.d("splash：开始加载开屏");
        showGoogleSplashAd(new SplashListener() {
            @Override
            public void show() {
                LogUtil.d("splash：开屏播放");
                startShowAd();
            }

            @Override
            public void error() {
                LogUtil.d("splash：开屏播放失败，请求插屏");
                showGoogleInterstitialAd();
            }

            @Override
            public void close() {
                LogUtil.d("splash：开屏播放完成");
                if (notHadSkipHome){
                    LogUtil.d("跳转首页：广告播放完成，跳转");
                    new Handler().postDelayed(()->{
                        LocalDataMgr.getInstance().ADTimes--;
                        hadCheckVip = true;
                        gotoHome();
                    },200);
                }
            }
        });
    }

    private void showGoogleSplashAd(SplashListener pSplashListener) {
        startTime = System.currentTimeMillis();
        FirebaseEventUtils.sendEvent("splash_ad_start_load");
        // If no ad config is present, or its splash id list is null or empty, error() is called
        // straight away, and the listener then moves to an interstitial. Only the first id in the
        // list is ever requested.
        if (NetDataMgr.getInstance().getAdInfo()==null || NetDataMgr.getInstance().getAdInfo().getSplash_id()==null||
                NetDataMgr.getInstance().getAdInfo().getSplash_id().isEmpty()){
            if (pSplashListener!=null){
                pSplashListener.error();
            }
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        LogUtil.d("splash：开屏加载成功");
                        // A load that finishes after the screen has already gone home is dropped
                        // and never shown.
                        if (notHadSkipHome){
                            appOpenAd = ad;
                            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    LogUtil.d("splash：开屏关闭");
                                    // The reference is cleared only on dismissal. A failure to
                                    // show goes to error() and leaves it set.
                                    appOpenAd = null;
                                    if (pSplashListener != null) {
                                        pSplashListener.close();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    LogUtil.d("splash：开屏播放失败");
                                    if (pSplashListener != null) {
                                        pSplashListener.error();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    LogUtil.d("splash：开屏播放");
                                    if (pSplashListener != null) {
                                        pSplashListener.show();
                                    }
                                }
                            });
                            // Showing is triggered by the load callback itself, so the listener's
                            // show() fires only after the full-screen content is actually on
                            // screen.
                            appOpenAd.show(mActivity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.d("splash：开屏加载失败--"+loadAdError.getCode()+loadAdError.getMessage());
                        // After going home, a load failure is ignored, so no fallback interstitial
                        // starts.
                        if (notHadSkipHome){
                            if (pSplashListener != null) {
                                pSplashListener.error();
                            }
                        }
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                mContext,
                NetDataMgr.getInstance().getAdInfo().getSplash_id().get(0),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    private void showGoogleInterstitialAd(){
        AppLovinAdUtil.getInstance().showInterstitialAd(SplashActivity.this, new FullVideoListener() {
            @Override
            public void end() {
                if (notHadSkipHome){
                    LogUtil.d("跳转首页：广告播放完成，跳转");
                    new Handler().postDelayed(()->{
                        LocalDataMgr.getInstance().ADTimes--;
                        hadCheckVip = true;
                        gotoHome();
                    },200);
                }
            }

            @Override
            public void show() {
                startShowAd();
            }
        },false);
    }

    /**
     * Ad config normally comes from the network. If it is still missing here, the bundled
     * ad_info.json asset is parsed and stored, and both ad SDKs are initialised in that case only.
     * Either way, loading the app-open ad starts straight away, without waiting for SDK init to
     * finish.
     */
    private void initAppLovinAdSDK(){
        if (NetDataMgr.getInstance().getAdInfo()==null){
            String json = AppUtils.getFileFromAssets(mContext, "ad_info.json");
            AdInfoBean adInfoBean = new Gson().fromJson(json, AdInfoBean.class);
            NetDataMgr.getInstance().setAdInfo(adInfoBean.getData());

            AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                }
            });

            MobileAds.initialize(this, initializationStatus -> {  });
        }
        showGoogleSplashAd(new SplashListener() {
            @Override
            public void show() {
                LogUtil.d("splash：开屏播放");
                startShowAd();
            }

            @Override
            public void error() {
                LogUtil.d("splash：开屏播放失败，请求插屏");
                // When the app-open ad fails to load or show, the fallback is an AppLovin
                // interstitial, which uses the same go-home logic when it ends.
                showAppLovinInterstitialAd();
            }

            @Override
            public void close() {
                LogUtil.d("splash：开屏播放完成");
                if (notHadSkipHome){
                    LogUtil.d("跳转首页：广告播放完成，跳转");
                    // The 200 ms delay runs before leaving the screen. ADTimes is decremented, and
                    // hadCheckVip is forced true so gotoHome's guard cannot block the exit.
                    new Handler().postDelayed(()->{
                        LocalDataMgr.getInstance().ADTimes--;
                        hadCheckVip = true;
                        gotoHome();
                    },200);
                }
            }
        });
    }

    private void showAppLovinInterstitialAd(){
        // The closing false argument is passed through to AppLovinAdUtil unchanged. end() leads
        // home, and show() counts the impression and cancels the 10 s fallback.
        AppLovinAdUtil.getInstance().showInterstitialAd(SplashActivity.this, new FullVideoListener() {
            @Override
            public void end() {
                if (notHadSkipHome){
                    LogUtil.d("跳转首页：广告播放完成，跳转");
                    new Handler().postDelayed(()->{
                        LocalDataMgr.getInstance().ADTimes--;
                        hadCheckVip = true;
                        gotoHome();
                    },200);
                }
            }

            @Override
            public void show() {
                startShowAd();
            }
        },false);
    }

    /**
     * Set once any ad has started. The 10 s fallback reads it and leaves the screen alone while an
     * ad plays.
     */
    private boolean adShowing = false;
    private void startShowAd(){
        // Load time is bucketed by whole seconds: bucket N covers more than N-1 and up to N
        // seconds, and anything over 9 s goes into bucket 10. For example, 3500 ms gives 3.5,
        // which fails the 4.0 test and passes the 3.0 test, so "splash_ad_load_time_4" is sent.
        // 500 ms falls through to bucket 1.
        long loadMillis = System.currentTimeMillis() - startTime;
        float load = loadMillis/1000.0f;
        LogUtil.d("开屏广告加载时间="+load);
        if(load>9.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_10");
        }else if(load>8.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_9");
        }else if(load>7.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_8");
        }else if(load>6.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_7");
        }else if(load>5.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_6");
        }else if(load>4.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_5");
        }else if(load>3.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_4");
        }else if(load>2.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_3");
        }else if(load>1.0f){
            FirebaseEventUtils.sendEvent("splash_ad_load_time_2");
        }else{
            FirebaseEventUtils.sendEvent("splash_ad_load_time_1");
        }
        FirebaseEventUtils.sendEvent("splash_show_ad_success");
        // The daily show counter is increased and saved on every shown ad. Only counts 1 to 5 send
        // a per-count event; a 6th or later show sends nothing here.
        LocalDataMgr.getInstance().TodayShowSplashTimes ++;
        SharedPreferencesUtil.putInt("TodayShowSplashTimes",LocalDataMgr.getInstance().TodayShowSplashTimes);
        switch (LocalDataMgr.getInstance().TodayShowSplashTimes){
            case 1:
                FirebaseEventUtils.sendEvent("splash_show_times_1");
                break;
            case 2:
                FirebaseEventUtils.sendEvent("splash_show_times_2");
                break;
            case 3:
                FirebaseEventUtils.sendEvent("splash_show_times_3");
                break;
            case 4:
                FirebaseEventUtils.sendEvent("splash_show_times_4");
                break;
            case 5:
                FirebaseEventUtils.sendEvent("splash_show_times_5");
                break;
        }
        adShowing = true;
        // Drops the pending 10s fallback, so once an ad shows, only its close or end callback
        // leads home. After gotoHome the handler is gone and nothing is pending.
        if(mAutoSkipHandler != null){
            mAutoSkipHandler.removeCallbacksAndMessages(null);
        }
    }

    private void gotoHome(){
        // A second call, from a late ad callback or a leftover timer, returns here, so
        // MainActivity is started only once.
        if(!notHadSkipHome){
            LogUtil.d("跳转首页失败，做过此操作");
            return;
        }
        if(!hadCheckVip){
            LogUtil.d("跳转首页失败，vip状态未初始化");
            return;
        }
        notHadSkipHome = false;
        // Pending skips are cleared, and the handler is dropped after that. This is safe because
        // doNext, the only other poster, has already run once hadCheckVip is true.
        mAutoSkipHandler.removeCallbacksAndMessages(null);
        mAutoSkipHandler = null;
        // Stops any interstitial still queued to show, so it cannot appear over the home screen.
        AppLovinAdUtil.getInstance().cancelShowInterstitial();
        FirebaseEventUtils.sendEvent("splash_skip_to_home");
        mIntent.setClass(SplashActivity.this, MainActivity.class);
        // The activity is finished right after starting MainActivity, and Back was already
        // blocked, so the splash screen is not left on the back stack.
        safedk_SplashActivity_startActivity(this, mIntent);
        mActivity.finish();
    }

    private void getAdId(ResultAdId resultAdId){
        new Thread(() -> {
            AdvertisingIdClient.Info info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            String aaid = null;
            if (info != null) {
                aaid = info.getId();
                LogUtil.d("aaid:" + info.getId());
            } else {
                LogUtil.d("aaid: is empty");
            }
            resultAdId.result(aaid);
        }).start();
    }

    /**
     * Wraps startActivity with a log line and does nothing when the intent is null.
     */
    public static void safedk_SplashActivity_startActivity(SplashActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/SplashActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    interface ResultAdId{
        void result(String aaid);
    }
}
