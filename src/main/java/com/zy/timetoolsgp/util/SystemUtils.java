/*
 * Wraps platform services that the screens use: runtime permissions, gallery and crop intents
 * whose results return through onActivityResult, the system ringtone list, ringtone playback,
 * vibration and the soft keyboard. Playback keeps at most one MediaPlayer in a static field;
 * playRing replaces it and stopRing releases it. The ringtone, player and vibrator calls go
 * through MainApplication.getContext instead of a caller's context.
 */
package com.zy.timetoolsgp.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Permissions, the system photo picker and crop, ringtones, vibration and the soft keyboard.
 */
public class SystemUtils {
    /**
     * The player that is sounding now, or null. It is set only after start succeeds, so stopRing
     * never meets a half-prepared player.
     */
    private static MediaPlayer sMediaPlayer;

    /**
     * True when every permission is held. Otherwise the missing ones are requested, the answer
     * arrives in onRequestPermissionsResult with requestCode, and this returns false.
     * From Android 11 WRITE_EXTERNAL_STORAGE grants nothing and the app needs it for none of its
     * files, so it counts as held there.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode) {
        // Only the ungranted permissions are requested, so the dialog never asks again for one
        // already held. An empty array returns true.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Opens the system gallery; the picked image's Uri comes back in onActivityResult.
     */
    public static void choicePhotoFromSystem(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets the image type together with the Uri, because setting either one
        // alone clears the other.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system crop screen on src; the cropped JPEG is written to outFile and
     * onActivityResult gets requestCode.
     */
    public static void resizeImage(Activity activity, Uri src, File outFile, int requestCode) {
        Uri outUri = FileUtils.getUriForFile(activity, outFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false, the crop app writes to the EXTRA_OUTPUT Uri instead of putting a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", "JPEG");
        // The crop app needs to read the source and write the output Uri
        intent.setClipData(ClipData.newRawUri(null, outUri));
        // The grant flags cover both the data Uri and the ClipData Uris, and this is how the
        // output Uri gets write access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no crop activity exists, onActivityResult is never called for this request
            // code.
            LogUtil.e("没有可用的裁剪程序");
        }
    }

    /**
     * Titles of the system ringtones, in the same order as getRingUriList.
     */
    public static ArrayList<String> getRingTitleList() {
        ArrayList<String> titles = new ArrayList<>();
        RingtoneManager manager = ringtoneManager();
        // Each list call builds its own manager and cursor over the same ringtone query. The two
        // lists line up by position only while the set of ringtones stays the same between the
        // calls.
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        }
        return titles;
    }

    public static ArrayList<Uri> getRingUriList() {
        ArrayList<Uri> uris = new ArrayList<>();
        RingtoneManager manager = ringtoneManager();
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            // getRingtoneUri reads the manager's own cursor, so the cursor's position is the row
            // index it needs.
            uris.add(manager.getRingtoneUri(cursor.getPosition()));
        }
        return uris;
    }

    private static RingtoneManager ringtoneManager() {
        RingtoneManager manager = new RingtoneManager(MainApplication.getContext());
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        return manager;
    }

    public static Uri getSystemDefaultRingtoneUri() {
        // This can return null when no default ringtone is set, and playRing accepts null.
        return RingtoneManager.getActualDefaultRingtoneUri(MainApplication.getContext(), RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Plays the sound at uri, replacing whatever plays now. A null uri (no default ringtone) plays
     * nothing.
     */
    public static void playRing(Uri uri, boolean loop) {
        // Stopping first keeps a single player. If preparing the new one fails, sMediaPlayer stays
        // null.
        stopRing();
        if (uri == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(MainApplication.getContext(), uri);
            // USAGE_ALARM plays on the alarm stream, so the alarm volume applies instead of the
            // media volume.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setLooping(loop);
            // prepare blocks until the source is ready, so start can follow at once.
            player.prepare();
            player.start();
            sMediaPlayer = player;
        } catch (IOException e) {
            LogUtil.e("播放铃声失败：" + uri + " " + e);
            // The failed player never reached sMediaPlayer, so it is released here.
            player.release();
        }
    }

    public static void stopRing() {
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = vibrator();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 added VibrationEffect with amplitude control; older releases take the
            // plain millisecond call.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * pattern alternates off and on times in ms, starting with a pause; repeat loops it until
     * stopVibrate.
     */
    public static void vibrate(long[] pattern, boolean repeat) {
        Vibrator vibrator = vibrator();
        // Repeat index 0 loops from the start of the pattern, and -1 plays it once. For example,
        // {0, 500, 500} vibrates at once for 500 ms, pauses 500 ms and then starts over if repeat
        // is set.
        int repeatIndex = repeat ? 0 : -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeatIndex));
        } else {
            vibrator.vibrate(pattern, repeatIndex);
        }
    }

    public static void stopVibrate() {
        vibrator().cancel();
    }

    private static Vibrator vibrator() {
        return (Vibrator) MainApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Focuses the field and raises the keyboard. The callers are dialogs not shown yet, so the
     * keyboard is asked for once the field is on screen.
     */
    public static void showSoftInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The 200 ms delay gives the dialog time to put the field on screen. SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 200);
    }
}
