/*
 * Drives the tomato clocks of the clock tab through Robolectric: adding one from the plus button,
 * renaming, retiming and deleting one in EditTomatoActivity, and running a countdown session with
 * background music in TomatoActivity. It also draws RoundProgressView directly to check its ring
 * colours. Most tests open the tab with openClockTab and seed clocks through TomatoMgr with
 * existing. They then check both the tomato_tb rows, read by stored, and the text of each list
 * row, read by rowTips. setUp prepares the event bus and MediaPlayer shadows, and answers
 * TomatoActivity's bindService with TomatoBgmService's own binder.
 */
package com.zy.timetoolsgp.fragments;

import static com.zy.timetoolsgp.ClockTabSupport.freshEventBus;
import static com.zy.timetoolsgp.ClockTabSupport.idle;
import static com.zy.timetoolsgp.ClockTabSupport.openClockTab;
import static com.zy.timetoolsgp.ClockTabSupport.show;
import static com.zy.timetoolsgp.ClockTabSupport.showDialog;
import static com.zy.timetoolsgp.ClockTabSupport.started;
import static com.zy.timetoolsgp.ClockTabSupport.tapNextItem;
import static com.zy.timetoolsgp.ClockTabSupport.text;
import static com.zy.timetoolsgp.ClockTabSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.EditTomatoActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.TomatoActivity;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.services.TomatoBgmService;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.views.RoundProgressView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** J22–J24: tomato clocks on the clock tab: add, edit or delete, and run a session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TomatoClockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in setUp. The first entry is the player made when setUp
     * creates TomatoBgmService, which is why the music test can read players.get(0) before any
     * screen is opened.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test of the class, so every test talks to the same already-running
        // server process.
        StubServerProcess.start();
    }

    @Before
    public void setUp() throws Exception {
        freshEventBus();
        // Every data source reports a 1000 ms duration and no preparation delay, so the app can
        // set and prepare any track URL without the shadow failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Must be registered before the service is built below; otherwise the service's player
        // would not be captured as players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Android binds TomatoActivity to the music service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TomatoBgmService.class),
                Robolectric.buildService(TomatoBgmService.class).create().get().onBind(null));
    }

    /**
     * Scans the whole table rather than querying by name, and fails on a second match. A rename
     * that inserted a new row instead of updating would be caught. It returns null when the name
     * is absent, which the tests use as proof of a rename or delete.
     */
    private static TomatoClockBean stored(String name) {
        TomatoClockBean found = null;
        for (Object bean : SqlUtils.selectAllFormTable("tomato_tb")) {
            if (name.equals(((TomatoClockBean) bean).getName())) {
                assertNull("stored twice: " + name, found);
                found = (TomatoClockBean) bean;
            }
        }
        return found;
    }

    private static View row(MainActivity main, String name) {
        // Only rows currently laid out as children are searched, so a null result means the clock
        // is not shown on screen.
        ListView list = main.findViewById(R.id.tomato_clock_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tittle_tv)).getText().toString())) return row;
        }
        return null;
    }

    private static String rowTips(MainActivity main, String name) {
        // Throws a NullPointerException if the row is not listed, so call it only after row has
        // been seen to exist.
        return ((TextView) row(main, name).findViewById(R.id.time_tv)).getText().toString();
    }

    /** A shown "mm:ss" as seconds. */
    private static int seconds(String shown) {
        // Expects two-digit minutes, a colon at index 2 and seconds after it: "00:03" gives 0 * 60
        // + 3 = 3, and "12:34" gives 720 + 34 = 754.
        return Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3));
    }

    private static void clickRow(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.tomato_clock_rv);
        View row = row(main, name);
        // Goes through the list's item-click listener, the same path a tap takes, with the row's
        // adapter position and an id of 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** A clock the user made earlier, stored the way AddNewClockDialog's event stores it. */
    private static void existing(MainActivity main, String name, int minutes, float remaining) throws Exception {
        TomatoClockBean bean = new TomatoClockBean();
        bean.setName(name);
        // Time is kept in milliseconds: 25 minutes gives 25 * 60 * 1000 = 1,500,000.
        bean.setTime(minutes * 60 * 1000);
        // The fraction of the time still left, where 1f means untouched. With 0.01f on a 5-minute
        // clock, 300,000 ms * 0.01 = 3,000 ms remain.
        bean.setRemaining(remaining);
        TomatoMgr.getInstance().addNewBean(bean);
        // Gives the add time to reach the list before the row is looked for, and fails here
        // instead of later if it never shows.
        idle(300);
        assertNotNull(row(main, name));
    }

    /** A clock's ring set in a layout with a start and an end colour runs from the one to the other. */
    @Test
    public void ringRunsFromItsStartColourToItsEndColour() {
        AttributeSet colours = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pro_ring_color, "#FF0000").addAttribute(R.attr.pro_end_color, "#0000FF").build();
        RoundProgressView ring = new RoundProgressView(app, colours);
        // The progress is set before drawing so that the arc passes through both points sampled
        // below.
        ring.setCurrentPro(1);
        // EXACTLY forces a 200 x 200 size whatever the view would ask for, matching the bitmap it
        // is drawn into.
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        ring.measure(exactly, exactly);
        ring.layout(0, 0, 200, 200);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the canvas really rasterizes, so getPixel returns drawn
        // colours.
        ring.draw(new Canvas(drawn));
        // Clockwise from the top: a quarter of the way on the right, three quarters on the left
        int right = drawn.getPixel(194, 100);
        int left = drawn.getPixel(5, 100);
        // The pixel's hex value is the failure message, so a wrong colour is shown directly.
        assertTrue(Integer.toHexString(right), Color.red(right) > Color.blue(right));
        assertTrue(Integer.toHexString(left), Color.blue(left) > Color.red(left));
    }

    @Test
    public void addFromThePlusIsStoredAndListed() throws Exception {
        MainActivity main = openClockTab();
        main.findViewById(R.id.add_clock).performClick();
        idle(300);
        Dialog add = showDialog("tomato_add");
        // With the name still empty the add is refused with a toast, and the same dialog is reused
        // for the second try.
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("The name is empty", toast());

        ((EditText) add.findViewById(R.id.tittle_et)).setText("Run");
        add.findViewById(R.id.time_custom_rb).performClick();
        // The wheel scrolls to the current 25 minutes first
        idle(1000);
        Dialog minutes = showDialog("tomato_add_minutes");
        // One step past the starting 25 gives 26, which the radio button then shows as "26 min".
        tapNextItem(minutes.findViewById(R.id.min_picker));
        minutes.findViewById(R.id.finish).performClick();
        assertEquals("26 min", ((RadioButton) add.findViewById(R.id.time_custom_rb)).getText().toString());
        add.findViewById(R.id.add_btn).performClick();
        idle(300);

        show("tomato_added", main);
        // 26 * 60 * 1000 = 1,560,000 ms: the picked minutes are stored as milliseconds.
        assertEquals(26 * 60 * 1000, stored("Run").getTime());
        assertEquals("26 min · finished 0 times", rowTips(main, "Run"));
    }

    @Test
    public void editRenamesChangesMinutesAndDeletes() throws Exception {
        MainActivity main = openClockTab();
        existing(main, "Walk", 25, 1f);
        clickRow(main, "Walk");
        EditTomatoActivity edit = started(EditTomatoActivity.class);
        EditText name = edit.findViewById(R.id.tittle_et);
        // An empty name must be rejected on save, with the toast shown and the editor kept open.
        name.setText("");
        edit.findViewById(R.id.right_tv).performClick();
        assertEquals("The name is empty", toast());
        assertFalse(edit.isFinishing());

        name.setText("Long walk");
        // Opens the same kind of minutes wheel as the add dialog, so the same one-second wait lets
        // it scroll to the current value.
        edit.findViewById(R.id.time_ll).performClick();
        idle(1000);
        Dialog minutes = showDialog("tomato_edit_minutes");
        tapNextItem(minutes.findViewById(R.id.min_picker));
        minutes.findViewById(R.id.finish).performClick();
        show("tomato_edit", edit);
        assertEquals("26 min", text(edit, R.id.time_tv));
        edit.findViewById(R.id.right_tv).performClick();
        idle(300);
        // Saving closes the editor. The old name has no row and stored finds exactly one row under
        // the new name, so the rename updated the clock rather than adding a second one.
        assertTrue(edit.isFinishing());
        assertNull(stored("Walk"));
        assertEquals(26 * 60 * 1000, stored("Long walk").getTime());
        assertEquals("26 min · finished 0 times", rowTips(main, "Long walk"));

        clickRow(main, "Long walk");
        EditTomatoActivity again = started(EditTomatoActivity.class);
        // Delete must both drop the table row and remove the clock from the tab's list.
        again.findViewById(R.id.delete).performClick();
        idle(300);
        assertTrue(again.isFinishing());
        assertNull(stored("Long walk"));
        assertNull(row(main, "Long walk"));
    }

    @Test
    public void sessionCountsDownFromTheRemainingPartPausesRotatesAndCountsTheFinishForTheDay() throws Exception {
        MainActivity main = openClockTab();
        // 1% of 5 minutes left from an earlier session: 3 seconds
        existing(main, "Nap", 5, 0.01f);
        // The server's backgrounds have not come yet
        NetDataMgr.getInstance().setDetailBGBeanList(null);
        // Tapping the ring area starts TomatoActivity. Robolectric only records the start, so the
        // activity is built by hand from the recorded intent.
        row(main, "Nap").findViewById(R.id.pro_rl).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<TomatoActivity> controller = Robolectric.buildActivity(TomatoActivity.class, intent).setup();
        TomatoActivity session = controller.get();
        // 1% of 5 minutes is 3,000 ms, shown as "00:03".
        assertEquals("00:03", text(session, R.id.time_tv));
        assertEquals("Focusing", text(session, R.id.state_tv));

        session.findViewById(R.id.pause).performClick();
        assertEquals("Paused", text(session, R.id.state_tv));
        String paused = text(session, R.id.time_tv);

        // The backgrounds come (event 3) and one is shown
        NetWorkUtils.getBgList();
        ImageView bg = session.findViewById(R.id.bg);
        // Polls up to 100 times at 100 ms, about 10 s, for the background image to arrive and be
        // set.
        for (int i = 0; i < 100 && bg.getDrawable() == null; i++) {
            idle(100);
        }
        assertNotNull(bg.getDrawable());
        // A real second passes as well as a second of looper time. The session reads the wall
        // clock, so an unchanged reading shows the pause really stops the countdown.
        Thread.sleep(1000);
        idle(1000);
        assertEquals(paused, text(session, R.id.time_tv));

        session.findViewById(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, session.getRequestedOrientation());
        // Robolectric does not turn the screen on its own, so the landscape qualifier and the
        // configuration change are applied here.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        // The screen turns without starting over
        assertSame(session, controller.get());
        assertEquals(View.VISIBLE, session.findViewById(R.id.action_ll_2).getVisibility());
        assertEquals("Portrait", text(session, R.id.orientation_2));
        show("tomato_landscape", session);

        // The landscape layout's pause button resumes the paused session, letting the remaining
        // three seconds run out.
        session.findViewById(R.id.pause_2).performClick();
        // The session reads the wall clock: wait up to 20 s of real time on a loaded machine
        for (int i = 0; i < 400 && !session.isFinishing(); i++) {
            idle(100);
            Thread.sleep(40);
        }
        assertTrue(session.isFinishing());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The end of the session vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // The finish count and list text are checked only after the activity is destroyed and the
        // looper has idled.
        controller.pause().stop().destroy();
        idle(300);
        assertEquals(1, stored("Nap").getFinish_times());
        assertEquals("5 min · finished 1 times", rowTips(main, "Nap"));

        // The next day's first start clears the count, also for the table a clock added that day reloads
        SharedPreferencesUtil.putLong("last_date", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        TomatoMgr.getInstance().init();
        // Adding a clock makes the list reload from the table, where Nap's finish count now reads
        // 0.
        existing(main, "Swim", 30, 1f);
        assertEquals("5 min · finished 0 times", rowTips(main, "Nap"));
    }

    @Test
    public void musicListsTheServerTracksPlaysTheChoiceAndTheSecondStaysLocked() throws Exception {
        // Read before any screen exists: this is the service's player created in setUp.
        MediaPlayer music = players.get(0);
        MainActivity main = openClockTab();
        existing(main, "Tune", 25, 1f);
        row(main, "Tune").findViewById(R.id.pro_rl).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<TomatoActivity> controller = Robolectric.buildActivity(TomatoActivity.class, intent).setup();
        TomatoActivity session = controller.get();
        idle(300);
        show("tomato_session", session);

        session.findViewById(R.id.music).performClick();
        idle(300);
        Dialog dialog = showDialog("tomato_music");
        RecyclerView tracks = dialog.findViewById(R.id.bgm_rv);
        // Three tracks are listed, and only the third shows a lock.
        assertEquals(3, tracks.getChildCount());
        String[] names = {"None", "Low tone", "High tone"};
        boolean[] locked = {false, false, true};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tracks.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertEquals(locked[i], tracks.getChildAt(i).findViewById(R.id.lock).getVisibility() == View.VISIBLE);
        }
        tracks.getChildAt(1).performClick();
        idle(300);
        // The URL of the first entry in the server's track list for this choice. Its file name
        // identifies the low tone.
        String low = NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().get_$0().get(0);
        assertTrue(low, low.endsWith("/tone_a440.wav"));
        // The service's player was given that track and is playing it, so the row tap reached the
        // bound service.
        assertEquals(DataSource.toDataSource(low), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        dialog.findViewById(R.id.finish).performClick();

        // Paused for 2.5 s of the wall clock the session reads, before the locked track is chosen
        session.findViewById(R.id.pause).performClick();
        String paused = text(session, R.id.time_tv);
        // 2.5 s of real time pass while paused. The check after the ad wait shows this time did
        // not count.
        Thread.sleep(2500);
        session.findViewById(R.id.music).performClick();
        idle(300);
        dialog = showDialog("tomato_music_2");
        tracks = dialog.findViewById(R.id.bgm_rv);
        tracks.getChildAt(2).performClick();
        dialog.findViewById(R.id.finish).performClick();
        // No rewarded ad loads here: after its wait the track stays locked and the first one plays on
        idle(11000);
        assertEquals("Focusing", text(session, R.id.state_tv));
        // with neither pause counted as time spent
        idle(600);
        // Allows at most one second between the paused reading and now, to cover rounding at a
        // second boundary.
        assertTrue(seconds(paused) - seconds(text(session, R.id.time_tv)) <= 1);
        assertEquals(DataSource.toDataSource(low), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        session.findViewById(R.id.music).performClick();
        idle(300);
        dialog = showDialog("tomato_music_3");
        tracks = dialog.findViewById(R.id.bgm_rv);
        assertEquals(View.VISIBLE, tracks.getChildAt(2).findViewById(R.id.lock).getVisibility());
        dialog.findViewById(R.id.finish).performClick(); // confirmed without another choice

        // Stopping and destroying the session stores the track that actually played with the
        // clock, the unlocked low tone.
        session.findViewById(R.id.stop).performClick();
        controller.pause().stop().destroy();
        assertEquals(low, stored("Tune").getBgm());
    }
}
