/*
 * Posts app notifications and can also show a floating banner over other apps. sendNotification
 * gets a builder from createNotification, which on API 26+ first registers a channel for that id
 * through createNotificationChannel, then posts it and, when asked, calls sendFloatNotification.
 * The banner's window manager, view and notification id are kept in static fields, so only one
 * banner exists at a time. Touching it calls hideFloatView, which deletes that id's channel,
 * slides the view up and detaches it when the animation ends. startForeground separately posts an
 * ongoing custom-layout notification and makes the given service run in the foreground with it.
 */
package com.zy.timetoolsgp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.SplashActivity;

public class NotificationUtil {
    /**
     * Request code passed to startActivityForResult in getPermission, so the caller's
     * onActivityResult can recognise the return from the notification settings screen.
     */
    public final static int Notification_Request_Code=0x117d;
    /**
     * Fetched lazily by the first sendFloatNotification call and reused afterwards.
     */
    private static WindowManager sWindowManager;
    /**
     * Non-null while a banner is attached or sliding out; sendFloatNotification returns early
     * while it is set, and only the end of the hide animation clears it.
     */
    private static View sView;
    /**
     * Id of the notification that owns the current banner; it stays 0 until a banner is first
     * shown, and cancelNotification ignores 0.
     */
    private static int sFloatId; // 浮窗 id

    /**
     * Gives 1000 to 9998: Math.random() in [0,1) times 8999 truncates to 0..8998, and 1000 is
     * added.
     */
    public static int getRandomId() {
        return ((int) (Math.random() * 8999)) + 1000;
    }

    /**
     * 是否有通知栏权限
     *
     * @return true=有权限 false=没有权限
     */
    public static boolean checkPermission(Context context) {
        // From API 26 a blocked app reports IMPORTANCE_NONE; older releases only offer the enabled
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }


    /**
     * 跳转手机系统设置中的通知页面
     */
    public static void getPermission(Activity activity) {
        // The intent is only started on API 26 and later, so on older releases this call does
        // nothing; a failure to start the settings screen is caught and printed.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                activity.startActivityForResult(intent, Notification_Request_Code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建固定通知
     */
    public static void startForeground(int id, Service service) {
        LogUtil.i("创建前台服务通知栏");
        NotificationManager notificationMgr = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(service);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same "<package>_alarm_<id>" scheme as createNotification, so cancelNotification(id)
            // also deletes this channel.
            String channelID = MainApplication.getContext().getPackageName() + "_alarm_" + id;
            LogUtil.i("创建前台服务通知栏 channelId=" + channelID);

            // Keeps high importance while turning lights, vibration and sound off, so the ongoing
            // notification stays silent.
            final NotificationChannel channel = new NotificationChannel(channelID, "常驻通知栏", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationMgr.createNotificationChannel(channel);
            builder.setChannelId(channelID);
        }

        RemoteViews remoteView = new RemoteViews(service.getPackageName(), R.layout.foreground_service_notification);
        Intent intent = new Intent(service, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT: repeated calls reuse one PendingIntent and
        // refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only taps on the layout's root_rl view open SplashActivity.
        remoteView.setOnClickPendingIntent(R.id.root_rl, pendingIntent);
        builder.setContent(remoteView);

        builder.setSmallIcon(R.mipmap.logo_red_64);
        // Priority only matters below API 26; from API 26 the channel importance applies.
        builder.setPriority(Notification.PRIORITY_MAX);

        // 禁止滑动删除属性 setOngoing = false时可以删除
        builder.setOngoing(true);
        //禁止点击消失
        builder.setAutoCancel(false);

        Notification notification = builder.build();
        // The notification is posted under the id first; startForeground then ties the same id and
        // notification to the service.
        notificationMgr.notify(id, notification);
        service.startForeground(id, notification);
        LogUtil.i("前台服务通知栏创建成功 ");
    }

    /**
     * importance is expected to be a NotificationManager importance constant, and
     * createNotification derives the compat priority from it; bubble also shows the overlay
     * banner.
     */
    public static void sendNotification(String title, String text, int id, int importance, boolean sound, boolean bubble, String data) {
        LogUtil.i("发送通知消息");
        Context context = MainApplication.getContext();

        // 执行通知
        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = createNotification(title, text, id, importance, sound, data);
        notificationMgr.notify(id, builder.build());

        // The banner's intent has no "channel_id" extra, so opening the app from the banner does
        // not carry the notification id.
        if (bubble) {
            Intent intent = new Intent(MainApplication.getContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(data)) {
                intent.setData(Uri.parse(data));
            }

            sendFloatNotification(intent, id, title, text);
        }
    }

    /**
     * 发送通知
     *
     * @return 通知构建器
     */
    public static NotificationCompat.Builder createNotification(String title, String text, int id, int importance, boolean sound, String data) {
        LogUtil.i(" 发送通知消息：" + text + " - " + id);

        // One channel per notification id, so each id keeps its own name, importance and sound
        // settings.
        String channelID = MainApplication.getContext().getPackageName() + "_alarm_" + id;

        Intent intent = new Intent(MainApplication.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("channel_id", id);
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and "channel_id" carries its own id; FLAG_UPDATE_CURRENT refreshes the
        // extras when the same id is notified again.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelID, title, importance, sound);
        }
        // The compat priority, which is all that applies below API 26, is the importance value
        // less 3: IMPORTANCE_HIGH 4 gives PRIORITY_HIGH 1, DEFAULT 3 gives 0, LOW 2 gives -1,
        // MIN 1 gives -2.
        return new NotificationCompat.Builder(MainApplication.getContext(), channelID)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(importance - 3)
                .setSmallIcon(R.mipmap.logo_red_64)
                .setAutoCancel(true);
    }

    /**
     * Builds a channel with the given importance, applies the sound rules below and registers it;
     * returns null below API 26.
     */
    private static NotificationChannel createNotificationChannel(String channelID, String channelName, int notifyType, boolean sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyMgr = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, notifyType);
            NotificationChannel channel = null;

            LogUtil.i("NotificationChannel " + channelID + "被禁用,删除并新建渠道");

            // The check reads the object just built, so it holds only when notifyType itself is
            // IMPORTANCE_NONE; then the old channel of that id is deleted and the replacement gets
            // a random suffix from getRandomId.
            if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                try {
                    notifyMgr.deleteNotificationChannel(channelID);
                } catch (Exception e) {
                    LogUtil.e("Notification 删除通知渠道时发生错误");
                } finally {
                    channelID = MainApplication.getContext().getPackageName() + "_alarm_" + getRandomId();
                    channel = new NotificationChannel(channelID, channelName, notifyType);
                }
            } else {
                channel = notificationChannel;
                LogUtil.i("NotificationChannel " + channelID + "已有并能用");
            }


            // With sound on, MIN, LOW and NONE still end up silent; higher importance keeps the
            // default sound and adds a vibration pattern of 100 ms wait, 200 ms on, 300 ms off.
            if (sound) {
                if (notifyType == NotificationManager.IMPORTANCE_MIN || notifyType == NotificationManager.IMPORTANCE_LOW
                        || notifyType == NotificationManager.IMPORTANCE_NONE) {
                    LogUtil.i("NotificationChannel " + channelID + " 设置 不灯 不震 不响 1");
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setSound(null, null);
                } else {
                    LogUtil.i("NotificationChannel " + channelID + " 设置 震动");
                    channel.setVibrationPattern(new long[]{100, 200, 300});
                }
            } else {
                LogUtil.i("NotificationChannel " + channelID + " 设置 不灯 不震 不响 2");
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
            }

            // The platform keeps a channel's sound and vibration from its first creation, so a
            // later call with the same id and different settings does not change them.
            notifyMgr.createNotificationChannel(channel);

            return channel;
        }

        return null;
    }

    public static void sendFloatNotification(Intent intent, int id, String title, String text) {
        // Without overlay permission only the status-bar notification remains.
        if (!XXPermissions.isGranted(MainApplication.getContext(), Permission.SYSTEM_ALERT_WINDOW)) {
            LogUtil.d("未获得悬浮窗权限");
            return;
        }

        // A second call while a banner is present is dropped and sFloatId keeps the first id.
        if (sView != null) {
            return;
        }

        sFloatId = id;

        if (sWindowManager == null)
            sWindowManager = (WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; TYPE_PHONE serves older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type = WindowManager.LayoutParams.TYPE_PHONE;

        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the banner to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置浮窗的长和宽
        params.width = DpiUtils.getWidth() - DpiUtils.dipTopx(30);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // 初始浮窗位置

        sView = View.inflate(MainApplication.getContext(), R.layout.notification_window, null);
        sWindowManager.addView(sView, params);

        TextView tvTitle = sView.findViewById(R.id.title);
        TextView tvContent = sView.findViewById(R.id.content);
        ImageView ivLogo = sView.findViewById(R.id.logo);
        tvTitle.setText(title);
        tvContent.setText(text);
        ivLogo.setImageDrawable(AppUtils.getAppIcon(MainApplication.getContext()));

        // Hidden until laid out; the posted runnable runs after layout, so getHeight() is real
        // when the slide-in starts above the screen edge.
        sView.setVisibility(View.INVISIBLE);
        sView.post(() -> showFloatAnim(sView));

        sView.setEnabled(true);
        // The first touch event of any kind hides the banner and opens the app; returning true
        // consumes it.
        sView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFloatView();
                if (intent != null)
                    MainApplication.getContext().startActivity(intent);
                return true;
            }
        });
    }

    public static void hideFloatView() {
        // Stops vibration and ringing started elsewhere for this alert before dismissing it.
        SystemUtils.stopVibrate();
        SystemUtils.stopRing();

        // Deleting the channel also removes notifications posted on it, so the status-bar entry
        // goes with the banner.
        NotificationUtil.cancelNotification(sFloatId);

        // With no banner attached, only the stops and channel deletion above take effect.
        if (sWindowManager != null && sView != null) {
            sView.setEnabled(false);
            hideFloatAnim();
        }
    }

    /**
     * 悬浮窗 进场动画
     */
    private static void showFloatAnim(View view) {
        if (view == null)
            return;

        // Slides from one view height above its place to 0 over 600 ms; it is made visible right
        // after start, so the first drawn frame is already offset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(sView, "translationY", -view.getHeight(), 0);
        animator.setDuration(600);
        animator.start();
        sView.setVisibility(View.VISIBLE);
    }

    /**
     * 悬浮窗 滚出动画
     */
    private static void hideFloatAnim() {
        if (sView == null)
            return;

        // Slides up by its own height over 600 ms; the listener is added before the first frame
        // ends, so onAnimationEnd still fires.
        ObjectAnimator animator = ObjectAnimator.ofFloat(sView, "translationY", 0, -sView.getHeight());
        animator.setDuration(600);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The null check keeps a second end callback from removing the view twice;
                // clearing sView lets the next banner be shown.
                if (sView != null) {
                    sWindowManager.removeView(sView);
                    sView = null;
                }
            }
        });
    }

    /**
     * 取消通知，删除对应的通知渠道
     */
    public static void cancelNotification(int id) {
        LogUtil.e("删除通知 id=" + id);

        // 0 is sFloatId's starting value, so hideFloatView before any banner deletes no channel.
        if (id == 0)
            return;

        try {
            // Deletes the "<package>_alarm_<id>" channel built by createNotification or
            // startForeground; a failure is only logged.
            NotificationManagerCompat.from(MainApplication.getContext()).deleteNotificationChannel(MainApplication.getContext().getPackageName() + "_alarm_" + id);
        } catch (Exception e) {
            LogUtil.e("Notification 删除通知渠道时发生错误");
        }
    }
}
