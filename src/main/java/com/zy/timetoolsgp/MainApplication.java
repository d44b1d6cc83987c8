package com.zy.timetoolsgp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zy.timetoolsgp.broadcast.NetworkStateReceiver;
import com.zy.timetoolsgp.interfaces.NetChangeListener;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.ACache;
import com.zy.timetoolsgp.util.LanguageUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MainApplication extends Application {
    private static Context sContext;
    // Activities between onStart and onStop; 0 means the app is in the background
    private static int sStartedActivities = 0;
    private static NetworkStateReceiver sNetworkStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        SharedPreferencesUtil.init(this);
        Constants.sWidgetACache = new ACache(new File(getFilesDir(), "widget_cache"));
        Constants.OkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // Later changes arrive through LanguageReceiver
        LocalDataMgr.getInstance().LANGUAGE = LanguageUtils.getSystemLanguage(this);
        registerActivityLifecycleCallbacks(new StartedActivityCounter());
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean appIsBackground() {
        return sStartedActivities == 0;
    }

    /**
     * Listens for connectivity changes for the rest of the process; each reconnect resumes the
     * server data loading. Calling it again does nothing.
     */
    public static void addNetWorkListener() {
        if (sNetworkStateReceiver != null) {
            return;
        }
        sNetworkStateReceiver = new NetworkStateReceiver();
        sNetworkStateReceiver.setListener(new NetChangeListener() {
            @Override
            public void onConnect() {
                NetDataMgr.getInstance().checkData();
            }

            @Override
            public void onDisConnect() {
                LogUtil.d("网络断开");
            }
        });
        sContext.registerReceiver(sNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static class StartedActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            sStartedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
