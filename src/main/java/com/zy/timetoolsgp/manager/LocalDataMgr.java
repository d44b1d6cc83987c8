/*
 * Loads usage counters and display settings from SharedPreferences into public fields on one
 * shared instance, and writes them back. checkData runs init once; init then counts this launch
 * and reloads the daily counters. If the last launch was not today, init zeroes the daily
 * counters, saves the new timestamp and counters, and then initializes the other managers. The
 * countdown display mode is held in LiveData and saved each time setDsrShowModel changes it.
 */
package com.zy.timetoolsgp.manager;

import androidx.lifecycle.MutableLiveData;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;

public class LocalDataMgr {

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object and every
     * caller shares its public fields.
     */
    private static LocalDataMgr sLocalDataMgr = new LocalDataMgr();
    /**
     * Set only at the end of init, so checkData runs init once per process; if a dependent
     * manager's init throws, it stays false and the next checkData repeats the whole load,
     * counting the launch again.
     */
    private boolean hadInit = false;
    public String LANGUAGE = "zh";
    public int SHOW_CLASSIFY_ID = -1; // 选择的显示的分组id

    public boolean FirstInApp = false;  // 是否第一次进入app
    public int PlayTimes = 0; // 进入app总次数
    public int TodayPlayTimes = 0; // 今日进入app次数
    public int TodayClickDsrDetailTimes = 0; // 今日点击进入倒数日详情的次数
    public int TodayClickAddDsrTimes = 0; // 今日点击添加倒数日事件次数
    public int TodayClickCustomPicTimes = 0; // 今日点击添加倒数日事件头像按钮的次数
    public int TodayShowCalendarTimes = 0; // 今日获取日历权限的次数
    public int TodayShowFloatPermissionTimes = 0; // 今日获悬浮窗权限的次数
    public int TodayShowNotifyPermissionTimes = 0; // 今日获通知栏消息权限的次数
    public int TodayShowIgnoreBatteryTimes = 0; // 今日获电量优化权限的次数
    public int TodayShowSplashTimes = 0; // 今日播放开屏广告的次数
    public int TodayShowItTimes = 0; // 今日播放插屏广告的次数
    public boolean ShowItAdWhenSave=true ;//是否在保存DSR时播放插屏广告

    public long LastPlayTime = 0; // 上次进入app时间   当上次时间和当前时间不在同一天时，认定数据不在是今日的数据
    public long FirstPlayTime = 0; // 首次进入app时间

    public long StartPlayTime = 0; // 开始计时时间

    public boolean ShowFreeItem = true; // 是否显示免费额度提示的条目
    public boolean IsVip = false; // isVip

    public int Add_Event_Number = 0; // 设置倒数日次数统计
    public int StartTomatoTimes = 0; // 启动番茄钟次数统计
    public int AddBacklogTimes = 0; // 添加待办次数统计
    /**
     * Kept only in memory: init zeroes it and it is not written to preferences here.
     */
    public int ADTimes = 0; // 广告播放次数之和   肯定|开屏广告+1  激励视频广告+1  插屏广告+1  视为完整播放
    public int ADTimesShowVipDialog = 2; // 广告播放累计几次才会检查vip列表并提示
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    public long FreeTimeOver = 1000 * 60 * 30; // 计时器 会员可领取免费使用时长  30分钟

    /**
     * Observers get new values through setDsrShowModel, which init calls with the stored mode or
     * 1.
     */
    public MutableLiveData<Integer> Dsr_Show_Model = new MutableLiveData<>(); // 倒数日显示方式

    private LocalDataMgr() {

    }

    public static LocalDataMgr getInstance() {
        if (sLocalDataMgr == null) {
            sLocalDataMgr = new LocalDataMgr();
        }
        return sLocalDataMgr;
    }

    public void checkData() {
        if (hadInit) return;
        init();
    }

    /**
     * setValue is the main-thread LiveData setter, so this and init must run on the main thread;
     * the value is saved under dsr_show_model so the next init restores it.
     */
    public void setDsrShowModel(int model) {
        Dsr_Show_Model.setValue(model);
        SharedPreferencesUtil.putInt("dsr_show_model", model);
    }

    public MutableLiveData<Integer> getDsr_Show_Model() {
        return Dsr_Show_Model;
    }


    public void init() {
        ADTimes = 0;
        // Total launches are the stored count plus one, written back at once, so the first launch
        // on an install gives 1.
        PlayTimes = SharedPreferencesUtil.getInt("intoTimes", 0);
        PlayTimes += 1;
        SharedPreferencesUtil.putInt("intoTimes", PlayTimes);
        TodayPlayTimes = SharedPreferencesUtil.getInt("TodayPlayTimes", 0);
        TodayShowCalendarTimes = SharedPreferencesUtil.getInt("TodayShowCalendarTimes", 0);
        TodayShowFloatPermissionTimes = SharedPreferencesUtil.getInt("TodayShowFloatPermissionTimes", 0);
        TodayShowNotifyPermissionTimes = SharedPreferencesUtil.getInt("TodayShowNotifyPermissionTimes", 0);
        TodayShowIgnoreBatteryTimes = SharedPreferencesUtil.getInt("TodayShowIgnoreBatteryTimes", 0);
        TodayClickCustomPicTimes = SharedPreferencesUtil.getInt("TodayClickCustomPicTimes", 0);
        TodayClickDsrDetailTimes = SharedPreferencesUtil.getInt("TodayClickDsrDetailTimes", 0);
        TodayClickAddDsrTimes = SharedPreferencesUtil.getInt("TodayClickAddDsrTimes", 0);
        TodayShowSplashTimes = SharedPreferencesUtil.getInt("TodayShowSplashTimes", 0);
        TodayShowItTimes = SharedPreferencesUtil.getInt("TodayShowItTimes", 0);
        SHOW_CLASSIFY_ID = SharedPreferencesUtil.getInt("SHOW_CLASSIFY_ID", -1);
        // Reads true only while the key has never been written; writing false right after means
        // only the first init on an install sees true.
        FirstInApp = SharedPreferencesUtil.getBoolean("IS_FIRST_IN_APP", true);
        SharedPreferencesUtil.putBoolean("IS_FIRST_IN_APP", false);
        // With no stored time the default is now, so a fresh install counts as the same day and
        // TodayPlayTimes goes 0 + 1 = 1.
        LastPlayTime = SharedPreferencesUtil.getLong("LastPlayTime", System.currentTimeMillis());
        ShowFreeItem = SharedPreferencesUtil.getBoolean("ShowFreeItem", true);

        // A same-day launch adds one to the daily launch count. On a new day every daily counter
        // returns to 0 without counting the current launch, so TodayPlayTimes reads 0 after the
        // first launch of a day; ShowFreeItem returns to true in memory.
        if (TimeUtils.isToday(LastPlayTime)) {
            TodayPlayTimes++;
        } else {
            TodayPlayTimes = 0;
            TodayShowCalendarTimes = 0;
            TodayShowFloatPermissionTimes = 0;
            TodayShowNotifyPermissionTimes = 0;
            TodayShowIgnoreBatteryTimes = 0;
            TodayClickCustomPicTimes = 0;
            TodayClickDsrDetailTimes = 0;
            TodayClickAddDsrTimes = 0;
            TodayShowSplashTimes = 0;
            TodayShowItTimes = 0;
            ShowFreeItem=true;
        }
        // The timestamp is saved after the day check, so the next init compares against this
        // launch.
        LastPlayTime = System.currentTimeMillis();
        SharedPreferencesUtil.putLong("LastPlayTime", LastPlayTime);

        // Writing the daily counters back also saves any reset made by the new-day branch.
        SharedPreferencesUtil.putInt("TodayPlayTimes", TodayPlayTimes);
        LogUtil.i("今日进入次数=" + TodayPlayTimes);

        SharedPreferencesUtil.putInt("TodayShowSplashTimes", TodayShowSplashTimes);
        LogUtil.i("今日播放开屏广告次数=" + TodayShowSplashTimes);

        SharedPreferencesUtil.putInt("TodayShowItTimes", TodayShowItTimes);
        LogUtil.i("今日播放插屏广告次数=" + TodayShowItTimes);

        SharedPreferencesUtil.putInt("TodayClickAddDsrTimes", TodayClickAddDsrTimes);
        LogUtil.i("今日点击添加倒数日按钮次数=" + TodayClickAddDsrTimes);

        SharedPreferencesUtil.putInt("TodayClickDsrDetailTimes", TodayClickDsrDetailTimes);
        LogUtil.i("今日点击倒数日查看详情次数=" + TodayClickDsrDetailTimes);

        SharedPreferencesUtil.putInt("TodayClickCustomPicTimes", TodayClickCustomPicTimes);
        LogUtil.i("今日点击添加倒数日事件的自定义头像按钮次数=" + TodayClickCustomPicTimes);

        SharedPreferencesUtil.putInt("TodayShowCalendarTimes", TodayShowCalendarTimes);
        LogUtil.i("今日获取日历权限次数=" + TodayShowCalendarTimes);

        SharedPreferencesUtil.putInt("TodayShowFloatPermissionTimes", TodayShowFloatPermissionTimes);
        LogUtil.i("今日获取悬浮窗权限次数=" + TodayShowFloatPermissionTimes);

        SharedPreferencesUtil.putInt("TodayShowNotifyPermissionTimes", TodayShowNotifyPermissionTimes);
        LogUtil.i("今日获取通知消息权限次数=" + TodayShowNotifyPermissionTimes);

        SharedPreferencesUtil.putInt("TodayShowIgnoreBatteryTimes", TodayShowIgnoreBatteryTimes);
        LogUtil.i("今日获取电量优化次数=" + TodayShowIgnoreBatteryTimes);

        setDsrShowModel(SharedPreferencesUtil.getInt("dsr_show_model", 1));

        Add_Event_Number = SharedPreferencesUtil.getInt("ADD_EVENT_NUMBER", 0);

        // The other managers initialize after the local counters are loaded; hadInit becomes true
        // only after all four calls return.
        DjsMg.init();
        TomatoMgr.getInstance().init();
        BacklogMgr.getInstance().init();
        ClassifyMgr.getInstance().init(MainApplication.getContext());
        hadInit = true;
    }

}
