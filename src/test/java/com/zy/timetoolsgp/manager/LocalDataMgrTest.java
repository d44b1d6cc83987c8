/*
 * Checks that LocalDataMgr.init, run at each app start, reads the counters kept through
 * SharedPreferencesUtil and carries the daily ones forward or zeroes them, depending on whether
 * LastPlayTime falls today. The one singleton is initialised twice in a single test. Before each
 * run storeCounters rewrites every key, so the second run never depends on what the first one
 * wrote back.
 */
package com.zy.timetoolsgp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LocalDataMgr.init at each start: the daily counters go on through the day and start again on a
 * new one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataMgrTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Writes known values under the keys init reads. Only LastPlayTime differs between the two
     * cases. The counts differ from one another, so a carried-over value can be told apart from a
     * reset one.
     */
    private static void storeCounters(long lastPlayTime) {
        SharedPreferencesUtil.putInt("intoTimes", 4);
        SharedPreferencesUtil.putInt("TodayPlayTimes", 2);
        SharedPreferencesUtil.putInt("TodayShowSplashTimes", 1);
        SharedPreferencesUtil.putInt("TodayClickAddDsrTimes", 3);
        SharedPreferencesUtil.putInt("TodayShowCalendarTimes", 1);
        SharedPreferencesUtil.putBoolean("ShowFreeItem", false);
        SharedPreferencesUtil.putLong("LastPlayTime", lastPlayTime);
    }

    @Test
    public void dailyCountersKeptOnTheSameDayAndResetOnANewOne() {
        LocalDataMgr data = LocalDataMgr.getInstance();

        // Started earlier today
        storeCounters(System.currentTimeMillis());
        // With LastPlayTime today, init adds one to the lifetime count (4 to 5) and to the daily
        // play count (2 to 3). It keeps the other daily counters as stored and writes the
        // incremented values back, as the getInt checks confirm.
        data.init();
        assertEquals(5, data.PlayTimes);
        assertEquals(3, data.TodayPlayTimes);
        assertEquals(1, data.TodayShowSplashTimes);
        assertEquals(3, data.TodayClickAddDsrTimes);
        assertEquals(1, data.TodayShowCalendarTimes);
        assertFalse(data.ShowFreeItem);
        assertEquals(3, SharedPreferencesUtil.getInt("TodayPlayTimes", -1));
        assertEquals(5, SharedPreferencesUtil.getInt("intoTimes", -1));

        // Last started yesterday
        storeCounters(System.currentTimeMillis() - DAY);
        // With LastPlayTime one day back, this start counts as the first of a new day. The
        // lifetime count still rises to 5, but TodayPlayTimes and the other daily counters go to
        // 0. ShowFreeItem turns true again, and LastPlayTime is rewritten so that it falls today.
        data.init();
        assertEquals(5, data.PlayTimes);
        assertEquals(0, data.TodayPlayTimes);
        assertEquals(0, data.TodayShowSplashTimes);
        assertEquals(0, data.TodayClickAddDsrTimes);
        assertEquals(0, data.TodayShowCalendarTimes);
        assertTrue(data.ShowFreeItem);
        assertEquals(0, SharedPreferencesUtil.getInt("TodayClickAddDsrTimes", -1));
        assertEquals(0, SharedPreferencesUtil.getInt("TodayShowSplashTimes", -1));
        assertTrue(TimeUtils.isToday(SharedPreferencesUtil.getLong("LastPlayTime", 0)));
    }
}
