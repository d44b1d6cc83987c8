/*
 * Exercises the app's background paths under Robolectric against the server that StubServerProcess
 * starts once for the class. These are the widget refresh service's foreground tick and widget
 * redraw; the broadcast receivers that restart it, follow the locale and fetch a token when the
 * network comes up; the Firebase messaging service; and WorkManager jobs that restart the service.
 * StartApp.idle lets timers and posted work run between steps. The unqualified helpers come from
 * WidgetHost. setUp returns the static state to what a new process would start with, so each test
 * sees a first launch.
 */
package com.zy.timetoolsgp.services;

import static com.zy.timetoolsgp.widgets.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.messaging.RemoteMessage;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.MyWorker;
import com.zy.timetoolsgp.util.WorkUtils;
import com.zy.timetoolsgp.widgets.DsrWidget1x1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** J39 WidgetRefreshService and its receivers, J40 push messages, J41 background work. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test; the tests that launch the app reach it over
        // the network.
        StubServerProcess.start();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh process: the managers read this test's empty store, and the once-per-process
        // receiver registrations are not yet made
        LocalDataMgr.getInstance().init();
        // Both fields are private, so reflection is the only way to reset them here. Without the
        // reset, a launch in a later test would skip setting up the receivers it checks.
        java.lang.reflect.Field registered = AppUtils.class.getDeclaredField("sReceiversRegistered");
        registered.setAccessible(true);
        registered.set(null, false);
        java.lang.reflect.Field network = MainApplication.class.getDeclaredField("sNetworkStateReceiver");
        network.setAccessible(true);
        network.set(null, null);
    }

    /** Counts the service's ticks (event 9999). */
    public static class Ticks {
        int count;
        @Subscribe
        public void onEvent(MessageEvent event) {
            if (event.getCode() == 9999) count++;
        }
    }

    /** J39: in the foreground, a tick a second (event 9999) redraws the widgets; destroyed, it stops. */
    @Test
    public void serviceTicksAndRedrawsUntilDestroyed() throws Exception {
        // The returned widget id is what text later uses to read this widget's title.
        int widget = place(DsrWidget1x1.class, R.layout.widget_dsr_1x1_layout);
        Ticks ticks = new Ticks();
        EventBus.getDefault().register(ticks);
        // After create and one start command, the service has called startForeground with id 999
        // and a notification, which the shadow records.
        ServiceController<WidgetRefreshService> service = Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
        assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Three seconds with a tick each second should give at least three 9999 events.
        StartApp.idle(3000);
        assertTrue(ticks.count >= 3);
        // Before the countdown exists, the title differs, so the later equality proves a redraw
        // took place.
        assertFalse("Trip to Lisbon".equals(text(widget, R.id.titleTv)));

        // A new countdown, pinned: the 1x1 shows it from the next tick on
        Map<String, Object> exam = new HashMap<>();
        exam.put("title", "Trip to Lisbon");
        exam.put("year", 2030);
        exam.put("month", 6);
        exam.put("date", 1);
        exam.put("remindType", 1);
        exam.put("repeatType", 1);
        exam.put("defaultColor", "#82a8b0");
        exam.put("path", "");
        DjsMg.addDsr(app(), exam);
        // The new entry is found among all countdowns by its title, and its id is pinned with
        // setTopId.
        DjsMg.setTopId(DjsMg.getAllDjsList().stream().filter(d -> d.title.equals("Trip to Lisbon")).findFirst().get().id);
        // Just over one tick period, so at least one redraw falls after the pin.
        StartApp.idle(1100);
        assertEquals("Trip to Lisbon", text(widget, R.id.titleTv));

        service.destroy();
        // The count taken at destroy must not move over three more seconds, which shows no tick
        // fires once the service is gone.
        int stopped = ticks.count;
        StartApp.idle(3000);
        assertEquals(stopped, ticks.count);
        EventBus.getDefault().unregister(ticks);
    }

    /**
     * J39: MyWidgetReceive and LanguageReceiver (manifest, and registered by MainActivity for the
     * screen and clock broadcasts) restart the service; a locale change is followed; the network
     * receiver MainActivity registers loads the server data once connected.
     */
    @Test
    public void receiversRestartServiceFollowLanguageAndNetwork() throws Exception {
        open(launcher());
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_ON, Intent.ACTION_TIME_CHANGED}) {
            // The empty body pops queued service starts until none are left, so the check below
            // sees only what this broadcast started.
            while (shadowOf(app()).getNextStartedService() != null) { }
            app().sendBroadcast(new Intent(action));
            StartApp.idle(100);
            Intent started = shadowOf(app()).getNextStartedService();
            // The action is the failure message, so a failing run names the broadcast that did not
            // restart the service.
            assertEquals(action, WidgetRefreshService.class.getName(), started == null ? null : started.getComponent().getClassName());
        }

        // The app starts in English. After the qualifiers change to ja, the locale broadcast must
        // make LocalDataMgr take up the new language.
        assertEquals("en", LocalDataMgr.getInstance().LANGUAGE);
        RuntimeEnvironment.setQualifiers("ja");
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        StartApp.idle(100);
        assertEquals("ja", LocalDataMgr.getInstance().LANGUAGE);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline from the start: the launch's token request has answered, and there is no token
        for (int t = 0; t < 50 && NetDataMgr.getInstance().getToken() == null; t++) StartApp.idle(100);
        // Cleared, so only the connectivity broadcast can bring a token back.
        NetDataMgr.getInstance().setToken(null);
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.idle(1000);
        // With no active network, the broadcast must not obtain a token.
        assertNull(NetDataMgr.getInstance().getToken());
        // A connected Wi-Fi network. The same broadcast now leads to a token request, and the loop
        // below waits up to five seconds for it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int t = 0; t < 50 && NetDataMgr.getInstance().getToken() == null; t++) StartApp.idle(100);
        assertNotNull(NetDataMgr.getInstance().getToken());
    }

    /**
     * J40: a message with a notification is shown as a local notification, in a channel named
     * after it, whose tap opens the app; data alone is not; a new token is logged.
     */
    @Test
    public void pushMessageShowsNotification() throws Exception {
        open(launcher());
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("offer", "half price");
        // Data keys only, with no notification part, so nothing titled Sale may be posted.
        push.onMessageReceived(new RemoteMessage(data));
        StartApp.idle(300);
        assertNull(notified("Sale"));

        Bundle message = new Bundle(data);
        // The gcm.n.* keys give the RemoteMessage a notification part with this title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Sale");
        message.putString("gcm.n.body", "Half price today");
        push.onMessageReceived(new RemoteMessage(message));
        StartApp.idle(300);
        Notification sale = notified("Sale");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the id the notification carries, and its name must equal the
        // message title.
        assertEquals("Sale", nm.getNotificationChannel(sale.getChannelId()).getName().toString());
        // The widget service starting afterwards (as after a reboot) leaves its tap opening the app
        Robolectric.buildService(WidgetRefreshService.class).create();
        // Drains earlier activity starts, so started sees only what the tap opens.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        // Sends the content intent directly, as a tap does; the splash must be what it starts.
        sale.contentIntent.send();
        assertNotNull(started(SplashActivity.class));

        // The new token's only checked effect is the log line under the Service tag.
        push.onNewToken("token-42");
        assertTrue(ShadowLog.getLogsForTag("Service").stream().anyMatch(l -> l.msg.equals("onNewToken:token-42")));
    }

    /** J41: one-time work runs MyWorker, which restarts WidgetRefreshService; repeating work enqueues it. */
    @Test
    public void workRestartsWidgetService() throws Exception {
        // The process starts as on a device: the providers its manifest declares are created (WorkManager's initialiser among them)
        int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
        // GET_PROVIDERS fills providers from the manifest and GET_META_DATA adds their meta-data.
        // create(p) then gives each provider its ProviderInfo, as on a device.
        for (ProviderInfo p : app().getPackageManager().getPackageInfo(app().getPackageName(), flags).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        open(launcher());
        // Drains the services the launch started, so the loop below finds the one the work starts.
        while (shadowOf(app()).getNextStartedService() != null) { }
        // With zero delay the one-time MyWorker runs as soon as WorkManager schedules it. The loop
        // then idles up to 50 × 100 ms for the service start it causes.
        WorkUtils.addOneTimeWork(Data.EMPTY, 0);
        Intent restarted = null;
        for (int t = 0; t < 50 && restarted == null; t++) {
            StartApp.idle(100);
            restarted = shadowOf(app()).getNextStartedService();
        }
        assertEquals(WidgetRefreshService.class.getName(), restarted.getComponent().getClassName());
        // A period of 15 minutes, run in its last 5
        WorkUtils.addRepeatWork(Data.EMPTY, 15, 5);
        StartApp.idle(100);
        // Two entries carry MyWorker's class-name tag. One is the one-time work, already run; the
        // other is the periodic work, the only one still ENQUEUED.
        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(2, work.size());
        WorkInfo repeat = work.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        // Read off the main thread, as Room requires of the app's own WorkManager database
        WorkSpec spec = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao().getWorkSpec(repeat.getId().toString())).get();
        assertEquals(MyWorker.class.getName(), spec.workerClassName);
        // Minutes become milliseconds: 15 gives 900000 and the flex of 5 gives 300000.
        assertEquals(15 * 60_000L, spec.intervalDuration);
        assertEquals(5 * 60_000L, spec.flexDuration);
    }

    /**
     * Reads the text of a TextView inside the current view of the given widget.
     */
    private static String text(int widget, int id) {
        return ((TextView) view(widget).findViewById(id)).getText().toString();
    }

    /**
     * Finds a posted notification by its EXTRA_TITLE, or returns null. With several matches, the
     * first in getAllNotifications wins.
     */
    private static Notification notified(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }
}
