/*
 * Plays a looping background track from a path given at run time, through one MediaPlayer owned by
 * a bound service. Clients get a MyBinder from onBind() and drive playback with it; onReplay()
 * loads a new source, and playback starts by itself once asynchronous preparation finishes.
 * isPrepared keeps onPlay() from starting the player until then, and hadInit reports whether a
 * load was begun without setDataSource failing.
 */
package com.zy.timetoolsgp.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.zy.timetoolsgp.util.LogUtil;

import java.io.IOException;

public class TomatoBgmService extends Service {
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean isPrepared = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public boolean hadInitMediaplay(){
            return hadInit;
        }

        public void onPlay() {
            if (!isPrepared) {
                LogUtil.e("音频未准备好");
                return;
            }
            LogUtil.d("bgm onPlay");
            if (mMediaPlayer!=null&&!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }

        public void onPause() {
            LogUtil.d("bgm onPause");
            if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }

        public void onStop() {
            LogUtil.d("bgm onStop");
            if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
                // Pausing and seeking to 0 stops playback while keeping the player reusable; a
                // player that is not playing is left as it is.
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            }
        }

        public void onReplay(String path) {
            LogUtil.d("bgm onReplay");
            // Cleared first so onPlay() is refused while the new source prepares.
            isPrepared = false;
            onStop();
            if (!TextUtils.isEmpty(path)) {
                initNetMusicPlayer(path);
            }
        }

        public void onDestroy() {
            LogUtil.d("bgm onDestroy");
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                // The player is released and the field set to null, which the null checks in the
                // other binder methods guard against.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    boolean hadInit = false;

    private void initNetMusicPlayer(String path) {
        LogUtil.d("bgm initNetMusicPlayer path="+path);
        // hadInit turns false again if setDataSource throws below, so the next start retries.
        hadInit = true;
        try {
            // stop and reset return the player to its idle state so that a new data source can be
            // set.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            // Looping keeps the track repeating until it is paused or stopped.
            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once; isPrepared stays false until the listener below runs
            // and starts playback.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                LogUtil.d("bgm 初始化成功");
                isPrepared = true;
                mMediaPlayer.start();
            });

        } catch (IOException e) {
            hadInit = false;
            e.printStackTrace();
        }
    }
}
