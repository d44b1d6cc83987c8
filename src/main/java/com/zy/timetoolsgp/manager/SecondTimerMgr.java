/*
 * Runs a stopwatch on one shared instance. start creates a java.util.Timer that sends a handler
 * message every 10 ms while running, and the handler posts the elapsed time, less paused spans, as
 * event 802. pause records when the pause began, and the next start adds that span to emptyTime.
 * addMark saves the current time, rounded down to 10 ms, and posts it as event 803. restart
 * cancels the timer, clears all state and posts 0.
 */
package com.zy.timetoolsgp.manager;

import android.os.Handler;
import android.os.Message;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SecondTimerMgr {

    private static final SecondTimerMgr sSecondTimerMgr = new SecondTimerMgr();
    /**
     * True from start until restart; restart does nothing unless it is set.
     */
    boolean isRun = false;
    // 计时器开始状态   true则计时器在计时     false则计时器处于暂停状态
    boolean isStarted = false;
    // 计时器运行总时长
    long runTime;
    // 暂停时间  此处不会显示在app内  只做内部逻辑融洽之用
    long emptyTime = 0;
    // 暂停时刻
    long pauseTime = 0;
    // 启动时刻
    long startTime = 0;
    // 计时器刷新间隔
    long unit = 10;
    // 标记点的计时数据
    List<Long> markTimes = new ArrayList<>();

    // 计时器刷新通知
    Handler clockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Elapsed time leaves out paused spans: start at 1000 ms, pause at 3000 and resume at
            // 5000 make emptyTime 2000, so at 6000 runTime is 6000 - 1000 - 2000 = 3000.
            if (msg.what == 1) {
                runTime = System.currentTimeMillis() - startTime - emptyTime;
                EventBus.getDefault().post(new MessageEvent(802, runTime));
            }
        }
    };
    private Timer millTimer = null;

    private SecondTimerMgr() {

    }

    public static SecondTimerMgr getInstance() {
        return sSecondTimerMgr;
    }

    public boolean isRun() {
        return isRun;
    }

    public boolean isStarted(){
        return isStarted;
    }

    public long getRunTime() {
        return runTime;
    }

    public List<Long> getMarkTimes() {
        return markTimes;
    }


    /**
     * 开始计时 或 继续计时
     */
    public void start() {
        isRun = true;
        isStarted = true;
        // A Timer is created only on the first start or after restart; resuming reuses the running
        // Timer, whose ticks were skipped while isStarted was false.
        if (startTime == 0 || millTimer == null) {
            // 初始化
            startTime = System.currentTimeMillis();
            millTimer = new Timer();
            millTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isStarted) {
                        clockHandler.sendEmptyMessage(1);
                    }
                }
            }, 0, unit);
        }

        // Adds the length of the last pause to emptyTime; pauseTime is 0 only before the first
        // pause or after restart.
        if (pauseTime != 0) {
            emptyTime += (System.currentTimeMillis() - pauseTime);
        }
    }

    /**
     * 暂停计时
     */
    public void pause() {
        isStarted = false;
        pauseTime = System.currentTimeMillis();
    }

    /**
     * 重新计时
     */
    public void restart() {
        if (!isRun) return;
        isStarted = false;
        isRun = false;
        runTime = 0;
        startTime = 0;
        emptyTime = 0;
        pauseTime = 0;
        markTimes.clear();

        // isRun being true means start has created millTimer. Removing pending messages keeps a
        // tick queued before cancel from overwriting the 0 posted below.
        millTimer.cancel();
        millTimer = null;
        clockHandler.removeMessages(1);
        EventBus.getDefault().post(new MessageEvent(802,0L));
    }

    /**
     * 标记点
     */
    public void addMark() {
        if (isStarted){
            // Rounds down to 10 ms, so 3017 becomes 3010; the newest mark goes to index 0 and is
            // also posted as event 803.
            long markTime = (System.currentTimeMillis() - startTime - emptyTime) / 10 * 10;
            markTimes.add(0, markTime);
            EventBus.getDefault().post(new MessageEvent(803, markTime));
        }else {
            LogUtil.e("秒表未开始");
        }
    }
}
