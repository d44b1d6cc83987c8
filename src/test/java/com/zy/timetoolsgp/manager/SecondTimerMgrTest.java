/*
 * Drives the SecondTimerMgr singleton through start, pause, lap and reset against the wall clock,
 * and records what it posts on the default EventBus. Code 803 carries each lap's time and code 802
 * the running time of each tick. The test subscribes before each test and resets the manager after
 * it, so laps and run state never carry into the next test.
 */
package com.zy.timetoolsgp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zy.timetoolsgp.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J21: the stopwatch's laps and reset. The stopwatch reads the real clock, so the test sleeps and
 * allows some slack; the pause is long enough that counting it could not pass.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondTimerMgrTest {
    /**
     * Upper tolerance in ms for sleep overshoot and scheduling delay. A counted 600 ms pause would
     * be far outside it.
     */
    private static final long SLACK = 250;
    private final List<MessageEvent> mEvents = new ArrayList<>();
    private final SecondTimerMgr mMgr = SecondTimerMgr.getInstance();

    @Subscribe
    public void onEvent(MessageEvent event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        mMgr.restart();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gathers the Long payloads of the recorded events with the given code, in the order they were
     * posted.
     */
    private List<Long> events(int code) {
        List<Long> data = new ArrayList<>();
        for (MessageEvent event : mEvents) {
            if (event.getCode() == code) data.add((Long) event.getData());
        }
        return data;
    }

    /**
     * Accepts values from expected up to expected + SLACK - 1 and never below, because sleeping
     * only overshoots. The second check requires a multiple of 10: for example 300 passes and 305
     * fails.
     */
    private static void assertAbout(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual,
                actual >= expected && actual < expected + SLACK);
        assertEquals("cut to 10 ms", 0, actual % 10);
    }

    @Test
    public void lapsCountRunningTimeOnlyNewestFirst() throws InterruptedException {
        mMgr.start();
        Thread.sleep(300);
        mMgr.addMark();
        Thread.sleep(200);
        mMgr.pause();
        Thread.sleep(600);
        // No lap while paused
        mMgr.addMark();
        mMgr.start();
        Thread.sleep(100);
        mMgr.addMark();

        // Laps are cumulative running time. The first mark is about 300; the last is 300 + 200 +
        // 100 = 600. The addMark made while paused records nothing.
        List<Long> marks = mMgr.getMarkTimes();
        assertEquals(2, marks.size());
        // Newest first; the 600 ms pause does not count
        assertAbout(600, marks.get(0));
        assertAbout(300, marks.get(1));
        // The 803 events arrive oldest first, which is the reverse of getMarkTimes.
        assertEquals(List.of(marks.get(1), marks.get(0)), events(803));
    }

    @Test
    public void ticksReportRunningTime() throws InterruptedException {
        mMgr.start();
        Thread.sleep(300);
        // The ticks come from a Timer thread through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> ticks = events(802);
        assertFalse(ticks.isEmpty());
        // The newest tick should report roughly the 300 ms slept.
        long last = ticks.get(ticks.size() - 1);
        assertTrue("last tick " + last, last >= 300 && last < 300 + SLACK);
    }

    @Test
    public void resetClearsLapsAndTime() throws InterruptedException {
        mMgr.start();
        Thread.sleep(300);
        mMgr.addMark();
        mMgr.restart();
        // Ticks queued on the main looper before the reset must not bring the time back
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mMgr.getMarkTimes().isEmpty());
        assertEquals(0, mMgr.getRunTime());
        assertFalse(mMgr.isRun());
        List<Long> ticks = events(802);
        // The last 802 event is 0, so no tick queued before restart was delivered after it with
        // the old time.
        assertEquals(0L, (long) ticks.get(ticks.size() - 1));

        // A new run starts from zero
        mMgr.start();
        Thread.sleep(100);
        mMgr.addMark();
        assertEquals(1, mMgr.getMarkTimes().size());
        // About 100, not 400: the earlier 300 ms of running time went with the reset.
        assertAbout(100, mMgr.getMarkTimes().get(0));
    }
}
