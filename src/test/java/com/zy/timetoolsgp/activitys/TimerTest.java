/*
 * Robolectric tests cover the timer screen opened from the clock tab, its ringtone choice, the
 * time-up notification, vibration and looping alarm, and EditTimerActivity's presets. Countdown
 * state is held by the TimerService singleton, which ticks on its own thread and which both the
 * screen and the clock tab card mirror; tests therefore poll with bounded idle loops and stop the
 * service in tearDown. Every MediaPlayer built during a test is captured through a
 * ShadowMediaPlayer create listener so playback source, looping and release can be checked. A stub
 * ContentProvider registered under the media authority supplies the ringtone rows.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.ClockTabSupport.freshEventBus;
import static com.zy.timetoolsgp.ClockTabSupport.idle;
import static com.zy.timetoolsgp.ClockTabSupport.launch;
import static com.zy.timetoolsgp.ClockTabSupport.openClockTab;
import static com.zy.timetoolsgp.ClockTabSupport.show;
import static com.zy.timetoolsgp.ClockTabSupport.showDialog;
import static com.zy.timetoolsgp.ClockTabSupport.started;
import static com.zy.timetoolsgp.ClockTabSupport.tapNextItem;
import static com.zy.timetoolsgp.ClockTabSupport.text;
import static com.zy.timetoolsgp.ClockTabSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.beans.TimerBean;
import com.zy.timetoolsgp.services.TimerService;
import com.zy.timetoolsgp.util.NotificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** J20 timer and J25 EditTimerActivity, from the clock tab's timer card and by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimerTest {
    /**
     * The Robolectric application, used for system services and for building the expected
     * DataSource of a content URI.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during the test, in creation order; JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.start();
    }

    @Before
    public void setUp() throws Exception {
        freshEventBus();
        // Every data source reports a 1000 ms duration and no preparation delay, so any ringtone
        // URI can be prepared and played without a registered media file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Fires on every MediaPlayer construction, including those made inside the app's own code.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The service is a process-wide instance whose ticks would run on into the next test
        TimerService.getInstance().stop();
    }

    /** The phone's ringtones as SystemUtils reads them through RingtoneManager. */
    public static class Ringtones extends ContentProvider {
        /**
         * Builds the cursor on the caller's projection, so the projection must have four columns
         * to match the four values per row or addRow throws; any URI other than the internal audio
         * one gets an empty cursor with the same columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                // Ids 1 and 2 sit at list positions 0 and 1; choosing position 1 must therefore
                // yield the URI ending in /media/2.
                cursor.addRow(new Object[]{1, "Bell", "Bell", "bell"});
                cursor.addRow(new Object[]{2, "Chime", "Chime", "chime"});
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider is usable; the write methods do nothing because
         * only queries are made.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MediaPlayer lastPlayer() {
        // The player created most recently; throws if none has been created yet.
        return players.get(players.size() - 1);
    }

    private static boolean released(MediaPlayer player) {
        // A MediaPlayer reaches the END state only through release(), so this tells whether the
        // player has been released.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }

    @Test
    public void timeUpNotifiesVibratesRingsTheChoiceAndTheNotificationStopsThem() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(Ringtones.class).create(media);
        MainActivity main = openClockTab();
        main.findViewById(R.id.timer_rl).performClick();
        TimerActivity timer = started(TimerActivity.class);
        show("timer_edit", timer);

        // The ring: the second ringtone, previewed once
        timer.findViewById(R.id.right_iv).performClick();
        idle(300);
        Dialog rings = showDialog("timer_ring");
        ListView list = rings.findViewById(R.id.ring_ls);
        assertEquals("Chime", ((TextView) list.getChildAt(1).findViewById(R.id.ring_name_tv)).getText().toString());
        // Clicks position 1 with id 1, choosing Chime, which starts a one-time preview.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(300);
        Uri chime = Uri.parse("content://media/internal/audio/media/2");
        // The preview player plays exactly the chosen ringtone: id 2 appended to the internal
        // audio URI.
        assertEquals(DataSource.toDataSource(app, chime), shadowOf(lastPlayer()).getDataSource());
        assertTrue(lastPlayer().isPlaying());
        rings.findViewById(R.id.achieve_tv).performClick();
        // Confirming the ring dialog releases the preview player rather than leaving it playing.
        assertTrue(released(lastPlayer()));

        // One second on the pickers
        tapNextItem(timer.findViewById(R.id.second_pk));
        // With one second on the pickers, the timer should fire within about a second on the
        // service thread.
        timer.findViewById(R.id.start).performClick();
        // A second timer screen opened without a timer: its edit screen is left as it is
        TimerActivity plain = Robolectric.buildActivity(TimerActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bounded wait: at most 100 idles of 100 ms, ending as soon as the first notification
        // appears.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            idle(100);
        }
        show("timer_up", timer);
        assertEquals("Time's up", text(timer, R.id.timer_name_tv));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.start).getVisibility());
        // Robolectric resets the notification manager for each test, so the first notification is
        // the time-up one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Timer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time's up", notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent wrapped by the notification's PendingIntent; its data URI is the deep link a
        // tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("widget://tmt?action=show_timer", tap.getDataString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The alarm is a new player made after the preview, looping the same Chime URI that was
        // chosen.
        MediaPlayer alarm = lastPlayer();
        assertTrue(alarm.isPlaying());
        assertTrue(alarm.isLooping());
        assertEquals(DataSource.toDataSource(app, chime), shadowOf(alarm).getDataSource());

        // The tap opens the timer screen with time_is_up, which stops both
        launch(tap);
        // The deep link starts TimerActivity with time_is_up set to true, and opening it both
        // stops the vibration and releases the alarm player.
        TimerActivity up = started(TimerActivity.class);
        assertTrue(up.getIntent().getBooleanExtra("time_is_up", false));
        assertEquals("Time's up", text(up, R.id.timer_name_tv));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(released(alarm));
    }

    @Test
    public void presetTicksOnScreenAndCardPausesAndResets() throws Exception {
        MainActivity main = openClockTab();
        main.findViewById(R.id.timer_rl).performClick();
        TimerActivity timer = started(TimerActivity.class);
        // All pickers at zero
        timer.findViewById(R.id.start).performClick();
        assertEquals("Set a time first", toast());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.edit_ll).getVisibility());

        RecyclerView presets = timer.findViewById(R.id.timer_rv);
        // Tapping row 4 of the preset list starts a preset timer at once, with no picker input.
        presets.getChildAt(4).performClick();
        // TimerService ticks on its own thread: wait, bounded, for the first second to pass
        for (int i = 0; i < 100 && !text(timer, R.id.timer_name_tv).startsWith("00:02:"); i++) {
            idle(100);
            Thread.sleep(40);
        }
        show("timer_running", timer);
        assertEquals("Instant noodles", ((TextView) timer.findViewById(R.id.title_tv)).getText().toString());
        String shown = text(timer, R.id.timer_name_tv);
        // Counting down from 3 minutes (the machine may be slow)
        assertTrue(shown, shown.matches("00:02:\\d\\d"));
        // The clock tab card shows the same remaining time and the preset's name as the timer
        // screen.
        assertEquals(shown, text(main, R.id.timer_time_tv));
        assertEquals("Instant noodles", text(main, R.id.timer_name_tv));

        // The start button toggles to pause; after 1.2 s, longer than one tick, the reading must
        // be unchanged.
        timer.findViewById(R.id.start).performClick();
        String paused = text(timer, R.id.timer_name_tv);
        Thread.sleep(1200);
        idle(300);
        assertEquals(paused, text(timer, R.id.timer_name_tv));
        // Pressing again resumes, so after another 1.2 s the reading must have moved on.
        timer.findViewById(R.id.start).performClick();
        Thread.sleep(1200);
        idle(300);
        assertNotEquals(paused, text(timer, R.id.timer_name_tv));

        // Restarting returns to the edit layout, resets the card to 00:00:00 with the name
        // "Timer", and clears the service's TimerBean.
        timer.findViewById(R.id.restart).performClick();
        idle(300);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.edit_ll).getVisibility());
        assertEquals("00:00:00", text(main, R.id.timer_time_tv));
        assertEquals("Timer", text(main, R.id.timer_name_tv));
        assertNull(TimerService.getInstance().getTimerBean());
    }

    @Test
    public void aTimerSetInPlaceOfAnotherEndsTheOldOnesThread() throws Exception {
        // Snapshot of live threads, so only threads created from here on are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TimerService service = TimerService.getInstance();
        // A second timer is set and started over the first with no stop between.
        service.setTimerBean(new TimerBean("Tea", 60000));
        service.start();
        service.setTimerBean(new TimerBean("Eggs", 30000));
        service.start();
        service.stop();
        // Only threads that are new since the snapshot and whose names start with Timer- are
        // checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                // Each is given up to 2 s to end after stop(), and must then be dead, so neither
                // the replaced timer's thread nor the current one survives.
                t.join(2000);
                assertFalse(t.getName(), t.isAlive());
            }
        }
    }

    @Test
    public void editTimerPresetOpensTheTimerWithThatTime() throws Exception {
        // Built directly, without an intent.
        EditTimerActivity edit = Robolectric.buildActivity(EditTimerActivity.class).setup().get();
        idle(300);
        show("edit_timer", edit);
        ((RecyclerView) edit.findViewById(R.id.timer_rv)).getChildAt(0).performClick();
        // Tapping a preset finishes the edit screen and starts TimerActivity.
        assertTrue(edit.isFinishing());
        TimerActivity timer = started(TimerActivity.class);
        show("timer_from_edit", timer);
        // The first preset shows 00:15:00 before it starts.
        assertEquals("00:15:00", text(timer, R.id.timer_name_tv));
        timer.findViewById(R.id.start).performClick();
        Thread.sleep(1200);
        idle(300);
        // After about 1.2 s of counting down from 15 minutes, the reading must fall into 00:14:xx.
        assertTrue(text(timer, R.id.timer_name_tv).startsWith("00:14:"));
    }

    @Test
    public void tapOnANotificationWithoutLinkClearsItsChannel() throws Exception {
        // As a to-do reminder sends it
        NotificationUtil.sendNotification("Call", "Now", 4321, 4, true, false, null);
        // The notification sent above is the first and only one, since Robolectric resets the
        // manager for each test.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel id joins the package name, _alarm_ and the id 4321 passed to
        // sendNotification.
        String channel = app.getPackageName() + "_alarm_4321";
        assertEquals(channel, notification.getChannelId());
        // Launching the tap's intent must delete that notification's channel.
        launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(shadowOf(manager).isChannelDeleted(channel));
    }
}
