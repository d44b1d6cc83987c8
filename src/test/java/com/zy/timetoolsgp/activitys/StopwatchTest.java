/*
 * Robolectric tests drive the stopwatch screen opened from the clock tab's stopwatch card through
 * start, lap marks, pause, reset and reopening. The running clock and its laps live in the
 * SecondTimerMgr singleton rather than in the activity, so a reopened SecondActivity rebuilds from
 * it and tearDown must reset it between tests. The card's second_time_tv mirrors the watch. Real
 * sleeps are mixed with idle() because the stopwatch measures wall-clock time while the views
 * update on the main looper.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.ClockTabSupport.freshEventBus;
import static com.zy.timetoolsgp.ClockTabSupport.idle;
import static com.zy.timetoolsgp.ClockTabSupport.openClockTab;
import static com.zy.timetoolsgp.ClockTabSupport.show;
import static com.zy.timetoolsgp.ClockTabSupport.started;
import static com.zy.timetoolsgp.ClockTabSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.manager.SecondTimerMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J21 stopwatch through SecondActivity, opened from the clock tab's stopwatch card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StopwatchTest {

    /**
     * Runs once for the class, before any activity is launched; JUnit requires a class-level setup
     * method to be static.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.start();
    }

    @Before
    public void setUp() throws Exception {
        freshEventBus();
    }

    @After
    public void tearDown() {
        // The manager is a process-wide instance that outlives each activity, and
        // reopenedRunShowsItsLapsAndButtons depends on that, so restart() after every test keeps
        // one test's running clock and laps out of the next.
        SecondTimerMgr.getInstance().restart();
    }

    /** The clock tab's stopwatch card opens SecondActivity. */
    private static SecondActivity openStopwatch(MainActivity main) {
        // The activity must come from the card's click rather than be built directly, so started()
        // picks up the SecondActivity the click asked for.
        main.findViewById(R.id.second_rl).performClick();
        return started(SecondActivity.class);
    }

    private static String lapText(RecyclerView laps, int row, int id) {
        // getChildAt indexes laid-out rows only, so callers idle first; row 0 is the top of the
        // list.
        return ((TextView) laps.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void startLapsPauseAndReset() throws Exception {
        MainActivity main = openClockTab();
        SecondActivity watch = openStopwatch(main);
        watch.findViewById(R.id.start_btn).performClick();
        // A real 300 ms pause gives each lap a nonzero length; without it the second lap's delta
        // could read +00:00.00.
        Thread.sleep(300);
        watch.findViewById(R.id.mark_btn).performClick();
        Thread.sleep(300);
        watch.findViewById(R.id.mark_btn).performClick();
        idle(300);
        show("stopwatch_laps", watch);

        RecyclerView laps = watch.findViewById(R.id.clock_times_rv);
        assertEquals(2, laps.getChildCount());
        // Laps are listed newest first: after two marks, row 0 is "02" and row 1 is "01".
        assertEquals("02", lapText(laps, 0, R.id.mark_number_tv));
        assertEquals("01", lapText(laps, 1, R.id.mark_number_tv));
        // The first lap took all of its time; the second the time since the first
        assertEquals("+" + lapText(laps, 1, R.id.mark_total_time), lapText(laps, 1, R.id.mark_last_time));
        // The top lap spans the 300 ms sleep between the two marks, so its delta cannot be zero.
        assertNotEquals("+00:00.00", lapText(laps, 0, R.id.mark_last_time));

        // The start button toggles, so this second press pauses the running clock.
        watch.findViewById(R.id.start_btn).performClick();
        idle(100);
        // The paused reading is captured after idling; a 400 ms sleep and another idle must leave
        // both the screen and the clock tab card on that same value.
        String paused = text(watch, R.id.clock_tv);
        Thread.sleep(400);
        idle(300);
        assertEquals(paused, text(watch, R.id.clock_tv));
        assertEquals(paused, text(main, R.id.second_time_tv));

        // Paused, the second button resets
        watch.findViewById(R.id.mark_btn).performClick();
        idle(100);
        show("stopwatch_reset", watch);
        // Item count is read from the adapter because the cleared rows may not yet be re-laid out
        // as children.
        assertEquals(0, laps.getAdapter().getItemCount());
        assertEquals("00:00.00", text(watch, R.id.clock_tv));
        // After a reset there is nothing to mark, so the mark button is hidden until the clock
        // starts again.
        assertEquals(View.GONE, watch.findViewById(R.id.mark_btn).getVisibility());
        assertEquals("00:00.00", text(main, R.id.second_time_tv));
    }

    @Test
    public void reopenedRunShowsItsLapsAndButtons() throws Exception {
        MainActivity main = openClockTab();
        SecondActivity watch = openStopwatch(main);
        watch.findViewById(R.id.start_btn).performClick();
        // Three laps about 200 ms apart while the clock runs.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            watch.findViewById(R.id.mark_btn).performClick();
        }
        // Leaving the screen does not stop the clock, since its state is held by SecondTimerMgr.
        watch.onBackPressed();
        idle(300);

        // A new SecondActivity instance must rebuild its laps and buttons from the manager's
        // state.
        watch = openStopwatch(main);
        idle(300);
        show("stopwatch_reopened", watch);
        RecyclerView laps = watch.findViewById(R.id.clock_times_rv);
        // All three laps come back, newest first, so the oldest lap sits at row 2 and its delta
        // equals its total.
        assertEquals(3, laps.getChildCount());
        assertEquals("03", lapText(laps, 0, R.id.mark_number_tv));
        assertEquals("+" + lapText(laps, 2, R.id.mark_total_time), lapText(laps, 2, R.id.mark_last_time));
        // The running layout is restored too: the time row and the mark button are visible.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.time_ll).getVisibility());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.mark_btn).getVisibility());

        watch.findViewById(R.id.mark_btn).performClick();
        idle(100);
        // Marking still works after reopening: the count goes from 3 to 4, read from the adapter
        // because the new row may not be laid out yet.
        assertEquals(4, laps.getAdapter().getItemCount());
        // Paused, the same button resets
        watch.findViewById(R.id.start_btn).performClick();
        // start_btn has just paused the clock, so this same mark button now resets instead of
        // adding a lap.
        watch.findViewById(R.id.mark_btn).performClick();
        idle(100);
        assertEquals(0, laps.getAdapter().getItemCount());
    }
}
