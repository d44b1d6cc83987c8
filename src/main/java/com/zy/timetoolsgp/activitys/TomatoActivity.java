/*
 * Runs one countdown session for a tomato clock entry passed in the intent, with background music
 * played through a bound TomatoBgmService. Time left is derived from wall-clock time: the session
 * start, the total time spent paused and the part already used in earlier sessions (offTime) are
 * subtracted from the entry's full length. A Handler runnable ticks every 500 ms to update the
 * label, the progress ring and the entry's remaining fraction, and it swaps between two background
 * images every five minutes of running time. When the count reaches zero, or the user stops, the
 * screen closes, and onDestroy hands the updated entry to TomatoMgr and posts event 805.
 */
package com.zy.timetoolsgp.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.dialogs.ChoiceBgmDialog;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.services.TomatoBgmService;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.views.RoundProgressView;

import org.greenrobot.eventbus.EventBus;

public class TomatoActivity extends BaseActivity {
    /**
     * Tick period in milliseconds for mRunnable, both while running and while paused.
     */
    private static final int IntervalTime = 500;
    private TomatoClockBean mTomatoClockBean;
    /**
     * Milliseconds of the full length already used before this screen opened, worked out from the
     * saved remaining fraction.
     */
    private long offTime = 0;
    private RoundProgressView mProgressView;
    private ImageView bgIv;
    private ImageView bgIv2;
    private TextView mTittleTv;
    private TextView mTimeTv;
    private TextView mStateTv;
    private Space mActionSp;
    private TextView mOrientationTv;
    private TextView mOrientationTv2;
    private TextView mPauseTv;
    private TextView mPauseTv2;
    /**
     * 1 means portrait layout, 2 means landscape.
     */
    private int orientation = 1;
    /**
     * Stays null until onServiceConnected, so every use checks for null first.
     */
    private TomatoBgmService.MyBinder mBinder;
    /**
     * Music URL picked in the dialog but not yet saved to the entry.
     */
    String choice_path = "";
    /**
     * Dialog position of the picked music, where 0 is "no music" and n is list index n-1.
     */
    int choice_index = 0;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_tomato);
        hideStatusView();
        AppUtils.hideStatusBar(this);
        // A missing bean sends the user to MainActivity, closes this screen and skips the service
        // binding. doSomethingOnCreate and onDestroy return early on null to match.
        mTomatoClockBean = (TomatoClockBean) getIntent().getSerializableExtra("bean");
        if (mTomatoClockBean == null) {
            safedk_TomatoActivity_startActivity(this, new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // An entry saved as finished (endTimer stores 0) starts a fresh full round here instead of
        // ending at once.
        if (mTomatoClockBean.getRemaining() == 0) {
            mTomatoClockBean.setRemaining(1.0f);
            LogUtil.d("tomato bean:" + mTomatoClockBean);
        }
        Intent serviceIntent = new Intent(mContext, TomatoBgmService.class);
        mConnection = new MyConnection();
        // Binding is asynchronous, so the timer may already be running before mBinder is set.
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void doSomethingOnCreate() {
        if (mTomatoClockBean == null) {
            return;
        }
        bgIv = rootView.findViewById(R.id.bg);
        bgIv2 = rootView.findViewById(R.id.bg2);
        bgIv2.setVisibility(View.INVISIBLE);
        setBgImg();
        mTittleTv = rootView.findViewById(R.id.tittle_tv);
        mProgressView = rootView.findViewById(R.id.round_pv);
        mProgressView.setMaxAngle(356);
        mTimeTv = rootView.findViewById(R.id.time_tv);
        mStateTv = rootView.findViewById(R.id.state_tv);
        mStateTv.setText(R.string.not_start);

        mTittleTv.setText(mTomatoClockBean.getName());
        mActionSp = rootView.findViewById(R.id.action_space);
        mPauseTv = rootView.findViewById(R.id.pause);
        mOrientationTv = rootView.findViewById(R.id.orientation);
        mPauseTv2 = rootView.findViewById(R.id.pause_2);
        mOrientationTv2 = rootView.findViewById(R.id.orientation_2);
        // Portrait and landscape use separate button rows, so each control has a "_2" twin wired
        // to the same action.
        mOrientationTv2.setOnClickListener(view -> changeOrientation());
        mOrientationTv.setOnClickListener(view -> changeOrientation());
        mPauseTv2.setOnClickListener(view -> pauseBtnAction());
        mPauseTv.setOnClickListener(view -> pauseBtnAction());
        rootView.findViewById(R.id.stop).setOnClickListener(view -> stopTimer());
        rootView.findViewById(R.id.stop_2).setOnClickListener(view -> stopTimer());
        rootView.findViewById(R.id.music).setOnClickListener(view -> showBgmDialog());
        rootView.findViewById(R.id.music_2).setOnClickListener(view -> showBgmDialog());
        // For example, a length of 1,500,000 ms with remaining 0.4 gives 600,000 ms left and
        // offTime 900,000 ms.
        long time = (long) (mTomatoClockBean.getTime() * mTomatoClockBean.getRemaining());
        offTime = mTomatoClockBean.getTime() - time;
        refreshTime(time);
        // Counting starts at once when the screen opens, without waiting for a tap.
        startTimer();
        LocalDataMgr.getInstance().StartTomatoTimes++;
    }

    private void setBgImg() {
        if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
            int min = 0;
            int max = NetDataMgr.getInstance().getDetailBGBeanList().size();
            // Picks a random index in [0, size); the two images are chosen separately and may be
            // the same one.
            int index = (int) (Math.random() * (max - min));
            Glide.with(mContext).load(NetDataMgr.getInstance().getDetailBGBeanList().get(index).getImg()).centerCrop().into(bgIv);
            index = (int) (Math.random() * (max - min));
            Glide.with(mContext).load(NetDataMgr.getInstance().getDetailBGBeanList().get(index).getImg()).centerCrop().into(bgIv2);
        }
    }

    //背景音乐
    private void showBgmDialog() {
        FirebaseEventUtils.sendEvent("click_tomato_music");
        //从配置里面读取背景音乐
        if (NetDataMgr.getInstance().getBacklogBgmBean() != null) {
            ChoiceBgmDialog choiceBgmDialog = new ChoiceBgmDialog();
            // indexOf gives -1 for music that is not in the list, which maps to dialog position 0,
            // "no music".
            int choice = NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().get_$0().indexOf(mTomatoClockBean.getBgm()) + 1;
            choiceBgmDialog.setSelect(choice);
            choice_index = choice;
            // Confirming without another choice keeps the saved music (no music at position 0).
            choice_path = choice > 0 ? mTomatoClockBean.getBgm() : "";
            choiceBgmDialog.setOnSelectDataChanged(new ChoiceBgmDialog.OnSelectBgmChanged<String>() {
                @Override
                public void change(int id, String mp3ReplayUrl) {
                    // Only previews the choice; the entry's music changes in finish().
                    TomatoActivity.this.choice_index = id;
                    TomatoActivity.this.choice_path = mp3ReplayUrl;
                    //试听音乐
                    if (id == 0) {//无音乐
                        if (mBinder != null) mBinder.onStop();
                    } else {
                        if (mBinder != null) mBinder.onReplay(choice_path);
                    }
                }

                @Override
                public void cancel() {
                    // Cancel goes back to playing the entry's saved music.
                    if (mBinder != null) mBinder.onReplay(mTomatoClockBean.getBgm());
                }

                @Override
                public void finish() {
                    LogUtil.d("选中的id=" + choice_index);
                    //设置音乐
                    if (choice_index > 0) {
                        // Turns the dialog position back into a list index for the unlock flags
                        // and the name list.
                        choice_index = choice_index - 1;
                        //解锁新音乐
                        if (!LocalDataMgr.getInstance().IsVip && !NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getIsUnClock().get(choice_index)) {
                            pauseTimer();
                            FirebaseEventUtils.sendEvent("reward_show_by_bgm");
                            AppLovinAdUtil.getInstance().showRewardVideos(mActivity, isSuccess -> {
                                if (isSuccess) {
                                    // Removing and re-adding at the same index replaces the flag
                                    // in place, and the name at that index is then stored as
                                    // unlocked in shared preferences.
                                    NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getIsUnClock().remove(choice_index);
                                    NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getIsUnClock().add(choice_index, true);
                                    SharedPreferencesUtil.putBoolean(NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getZhcn().get(choice_index), true);
                                    mTomatoClockBean.setBgm(choice_path);
                                }
                                // On failure the entry's music is unchanged, so the old music
                                // plays again.
                                if (mBinder != null) mBinder.onReplay(mTomatoClockBean.getBgm());
                                startTimer();
                            });
                        } else {
                            mTomatoClockBean.setBgm(choice_path);
                        }
                    } else {//无音乐
                        mTomatoClockBean.setBgm(choice_path);
                    }
                }
            });
            choiceBgmDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * One button toggles between pause and resume based on isStarted.
     */
    private void pauseBtnAction() {
        FirebaseEventUtils.sendEvent("click_tomato_pause");
        if (isStarted) {//暂停
            pauseTimer();
        } else {
            startTimer();
        }
    }

    private boolean isStarted = false;
    /**
     * 0 means the timer has never started; startTimer uses this to post the tick loop only once.
     */
    private long startTime = 0;//开启计时的实际时间
    private long emptyTime = 0;//暂停了的时间
    private long pauseTime = 0;//暂停的时候要记时间
    /**
     * Backgrounds swap every 5 minutes (300,000 ms) of running time, paused time excluded.
     */
    private long bgChangeTime = 5 * 60 * 1000;
    /**
     * Running-time mark of the next background swap, moved forward by bgChangeTime at each swap.
     */
    private long runTime = 5 * 60 * 1000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTomatoClockBean == null) return;
        // Pauses the music before the service is released; the remaining fraction was already
        // stored by the last refreshTime.
        pauseTimer();
        mHandler.removeCallbacks(mRunnable);
        // Hands the entry, with its remaining fraction and finish count, to TomatoMgr, then
        // broadcasts event 805.
        TomatoMgr.getInstance().refreshBean(mTomatoClockBean);
        EventBus.getDefault().post(new MessageEvent(805));
        if (mBinder != null) mBinder.onDestroy();
        unbindService(mConnection);
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every tick, even while paused, and stops only when the time runs out or
     * onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStarted) {
                long nowTime = System.currentTimeMillis();
                // Paused time is excluded, so elapsed counts only running time.
                long elapsed = nowTime - startTime - emptyTime;
                //5分钟切换一次背景图
                if (elapsed > runTime) {
                    runTime += bgChangeTime;
                    // The hidden image gets a new random picture right after the swap, so the next
                    // swap shows a fresh one.
                    if (bgIv.getVisibility() == View.VISIBLE) {
                        bgIv2.setVisibility(View.VISIBLE);
                        bgIv.setVisibility(View.INVISIBLE);
                        if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                            Glide.with(mContext).load(NetDataMgr.getInstance().getDetailBGBeanList().get((int) (Math.random() * NetDataMgr.getInstance().getDetailBGBeanList().size())).getImg()).centerCrop().into(bgIv);
                        }
                    } else {
                        bgIv.setVisibility(View.VISIBLE);
                        bgIv2.setVisibility(View.INVISIBLE);
                        if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                            Glide.with(mContext).load(NetDataMgr.getInstance().getDetailBGBeanList().get((int) (Math.random() * NetDataMgr.getInstance().getDetailBGBeanList().size())).getImg()).centerCrop().into(bgIv2);
                        }
                    }
                }
                // From the example above, after 60,000 ms running: 1,500,000 − 60,000 − 900,000 =
                // 540,000 ms left.
                long lastTime = mTomatoClockBean.getTime() - elapsed - offTime;
                if (lastTime <= 0) {//计时结束
                    isStarted = false;
                    endTimer();//时间到了关闭倒计时
                } else {
                    mHandler.postDelayed(mRunnable, IntervalTime);
                    refreshTime(lastTime);
                }
            } else {
                mHandler.postDelayed(mRunnable, IntervalTime);
            }
        }
    };

    @Override
    public void eventBusCall(MessageEvent event) {
        switch (event.getCode()) {
            case 3:
                // Event code 3 reloads both background images.
                setBgImg();
                break;
        }
    }

    private void changeOrientation() {
        FirebaseEventUtils.sendEvent("click_tomato_orientation");
        // The button label names the orientation it will switch to, not the current one.
        if (orientation == 1) {
            mOrientationTv.setText(R.string.portrait);
            mOrientationTv2.setText(R.string.portrait);
            orientation = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootView.findViewById(R.id.action_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_space).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_ll_2).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mActionSp.getLayoutParams();
            layoutParams.weight = 0.6f;
            mActionSp.setLayoutParams(layoutParams);
        } else {
            mOrientationTv.setText(R.string.landscape);
            mOrientationTv2.setText(R.string.landscape);
            orientation = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rootView.findViewById(R.id.action_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_ll_2).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mActionSp.getLayoutParams();
            layoutParams.weight = 1f;
            mActionSp.setLayoutParams(layoutParams);
        }
    }

    private void refreshTime(long lastTime) {
        mTimeTv.setText(TimeUtils.getTomatoTimeString(lastTime));
        // 540,000 / 1,500,000 gives 0.36 for the ring; it is also saved as the entry's remaining
        // fraction, so a later session resumes from it.
        float pro = ((float) lastTime / mTomatoClockBean.getTime());
        mProgressView.setCurrentPro(pro);
        mTomatoClockBean.setRemaining(pro);
    }


    private void startTimer() {
        mStateTv.setText(R.string.running);
        mPauseTv.setText(R.string.pause);
        mPauseTv2.setText(R.string.pause);

        mPauseTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_pause, 0, 0);
        mPauseTv2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_pause, 0, 0);
        isStarted = true;
        // If the service is not bound yet, onServiceConnected starts the music later because
        // isStarted is already true.
        if (mBinder != null) {
            // Resumes a player that already exists; otherwise it starts the entry's music from
            // scratch.
            if (mBinder.hadInitMediaplay()) {
                mBinder.onPlay();
            } else {
                mBinder.onReplay(mTomatoClockBean.getBgm());
            }
        }
        if (startTime == 0) {//第一次开启计时
            startTime = System.currentTimeMillis();
            mHandler.postDelayed(mRunnable, IntervalTime);
        } else {//重新开启
            // Adds the length of this pause to the total paused time.
            emptyTime += System.currentTimeMillis() - pauseTime;
        }
    }

    private void pauseTimer() {
        mStateTv.setText(R.string.pausing);
        mPauseTv.setText(R.string.start);
        mPauseTv2.setText(R.string.start);

        mPauseTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_play, 0, 0);
        mPauseTv2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tomato_play, 0, 0);
        // Pausing again while paused keeps the first pause time, so the whole pause is counted.
        if (isStarted) pauseTime = System.currentTimeMillis();
        isStarted = false;
        if (mBinder != null) mBinder.onPause();
    }

    private void endTimer() {
        // Remaining 0 makes the next open start a full round, through the check in setRootView.
        mTomatoClockBean.setFinish_times(mTomatoClockBean.getFinish_times() + 1);
        mTomatoClockBean.setRemaining(0.0f);
        //vibrate
        SystemUtils.vibrate(500);
        // Leaving the screen runs onDestroy, which saves the entry.
        onBackPressed();
    }

    private void stopTimer() {
        FirebaseEventUtils.sendEvent("click_tomato_stop");
        // Pausing first keeps the current remaining fraction, so stopping saves progress instead
        // of a finished count.
        pauseTimer();
        onBackPressed();
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void safedk_TomatoActivity_startActivity(TomatoActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/TomatoActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private MyConnection mConnection;

    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("bgm 服务连接成功");
            mBinder = (TomatoBgmService.MyBinder) service;
            // Covers a timer that started before the binding finished.
            if (isStarted) {
                mBinder.onReplay(mTomatoClockBean.getBgm());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("bgm 服务断开连接");
        }
    }
}
