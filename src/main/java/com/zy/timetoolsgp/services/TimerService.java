/*
 * Runs one countdown at a time for a TimerBean and reports progress on the EventBus as
 * MessageEvent 801, carrying the remaining milliseconds and the bean name. The remaining time is
 * recomputed from the wall clock on each tick rather than decremented, with the time spent paused
 * collected in offTime and subtracted. A java.util.Timer fires every 10 ms and hands each tick to
 * mHandler, which does the arithmetic; at zero, timesUp() raises a notification, vibration and
 * ringtone. Callers set a bean with setTimerBean() before start(), then use pause(), start() and
 * stop().
 */
package com.zy.timetoolsgp.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TimerBean;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TimerService extends Service {

    private static TimerService sTimerService;
    /**
     * Tick period in milliseconds.
     */
    private static final int IntervalTime = 10;
    // 正在运行标识
    private boolean isRun = false;
    // 开始启动
    private boolean isStarted = false;
    private long startTime = 0;//开始时间
    private long offTime = 0;//每次选择start与pause的补偿时间
    private long pauseTime = 0;//pause按钮点击的时间
    private long time; //倒计时的时间
    private TimerBean mTimerBean;
    private Map<String, Object> mEventMap = new HashMap<>();

    public long getTime() {
        return time;
    }

    public TimerBean getTimerBean() {
        return mTimerBean;
    }

    public void setTimerBean(TimerBean timerBean) {
        this.mTimerBean = timerBean;
        this.time = timerBean.getTime();
        restart();
        // isRun marks that a timer is loaded, while isStarted, still false after restart(), marks
        // that it is counting.
        isRun = true;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isRun() {
        return isRun;
    }

    private Timer millTimer = null;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isStarted) {
                // Example: a 60,000 ms bean started at t=0, paused at 10,000 and resumed at 15,000
                // has offTime 5,000, so at t=25,000 time = 60,000 - (25,000 - 0 - 5,000) = 40,000.
                time = mTimerBean.getTime() - (System.currentTimeMillis() - startTime - offTime);
                if (time <= 0) {
                    //"Times up!"
                    isStarted = false;
                    time = 0;
                    timesUp();
                }
                mEventMap.put("time", time);
                mEventMap.put("name", mTimerBean.getName());
                EventBus.getDefault().post(new MessageEvent(801, mEventMap));
            }
        }
    };

    public static TimerService getInstance() {
        if (sTimerService == null) {
            sTimerService = new TimerService();
        }
        return sTimerService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void restart() {
        isStarted = false;
        startTime = 0;
        pauseTime = 0;
        offTime = 0;
        this.time = mTimerBean.getTime();

        mEventMap.put("time", time);
        mEventMap.put("name", mTimerBean.getName());
        EventBus.getDefault().post(new MessageEvent(801, mEventMap));
    }

    public void start() {
        isStarted = true;
        // A new Timer is created on the first start, after stop() or after setTimerBean(), whose
        // old Timer is cancelled. Otherwise this is a resume, and the paused span is added to offTime.
        if (startTime == 0 || millTimer == null) {
            if (millTimer != null) millTimer.cancel();
            startTime = System.currentTimeMillis();
            millTimer = new Timer();
            millTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Pausing leaves the Timer running; ticks are dropped here until isStarted is
                    // set again.
                    if (isStarted) {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }, 0, IntervalTime);
        } else {
            //从暂停重新开始
            offTime += System.currentTimeMillis() - pauseTime;
        }
    }

    public void pause() {
        isStarted = false;
        // Recorded so the next start() can add the paused span to offTime.
        pauseTime = System.currentTimeMillis();
    }

    public void stop() {
        isRun = false;
        isStarted = false;
        startTime = 0;
        pauseTime = 0;
        offTime = 0;
        time = 0;
        mTimerBean = null;
        if (millTimer != null) {
            millTimer.cancel();
            millTimer = null;
        }
        // Unlike the ticking updates, this 801 carries no data map.
        EventBus.getDefault().post(new MessageEvent(801));
        SystemUtils.stopVibrate();
        SystemUtils.stopRing();
        // Drops any pending alarm work from timesUp(), both the delayed start and the two-minute
        // stop.
        ringHandler.removeCallbacksAndMessages(null);
    }

    private Handler ringHandler = new Handler();

    private void timesUp() {
        // The alarm begins 500 ms after the count reaches zero.
        ringHandler.postDelayed(() -> {
            //发通知
            NotificationUtil.sendNotification(mTimerBean.getName(), MainApplication.getContext().getString(R.string.times_up), NotificationUtil.getRandomId(), NotificationManager.IMPORTANCE_HIGH, true, true, "widget://tmt?action=show_timer");
            //震动
            long[] pattern = {500, 500, 500};
            SystemUtils.vibrate(pattern, true);

            // The default of -1 selects the system default ringtone; any other value is an index
            // into SystemUtils.getRingUriList().
            int ringId = SharedPreferencesUtil.getInt("Ring_id", -1);
            Uri uri = ringId >= 0 ? SystemUtils.getRingUriList().get(ringId) : SystemUtils.getSystemDefaultRingtoneUri();
            SystemUtils.playRing(uri, true);
            // Vibration and ringing end by themselves after 2 * 60 * 1000 = 120,000 ms unless
            // stop() cancels them first.
            ringHandler.postDelayed(() -> {
                SystemUtils.stopVibrate();
                SystemUtils.stopRing();
            }, 2 * 60 * 1000);
        }, 500);
    }
}
