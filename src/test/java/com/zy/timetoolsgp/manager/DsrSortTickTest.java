/*
 * Tests ordering of the countdown list from the Me tab's sort dialog, and the WidgetRefreshService
 * tick. The tick sends reminders, moves passed repeating dates forward and adds countdowns to the
 * phone's calendar. It also calls DjsMg.checkOverTime and checkAllDjsAlert directly with fixed
 * dates. Every test starts from DsrRows.clear, seeds rows, then calls DsrRows.start so the
 * managers load them. PhoneCalendar is registered under the CalendarContract authority to record
 * inserted events, and a countdown's notification is looked up by its row id plus 998.
 */
package com.zy.timetoolsgp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.services.WidgetRefreshService;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * J18 sorting from the Me tab, J19 the one-second tick of WidgetRefreshService (event 9999):
 * reminders, roll-forward and calendar sync; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DsrSortTickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DsrRows.clear();
    }

    /** The phone's calendar app: one calendar, events numbered from 1. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Static and shared across tests, so the calendar test clears it before registering the
         * provider. An event's id is the list size after adding it, so the first is 1.
         */
        static final List<ContentValues> EVENTS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, sees one calendar whose _id is 1.
            MatrixCursor calendars = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            calendars.addRow(new Object[]{1L});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts into the events table are recorded. Any other insert just gets id 1.
            if (!uri.equals(CalendarContract.Events.CONTENT_URI)) return ContentUris.withAppendedId(uri, 1);
            EVENTS.add(values);
            return ContentUris.withAppendedId(uri, EVENTS.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes report one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not DjsInfo are skipped, so only the countdowns' order is compared.
            if (adapter.getItem(i) instanceof DjsInfo) titles.add(((DjsInfo) adapter.getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void sortFromTheMeTabReordersTheList() throws Exception {
        DsrRows.add(DsrRows.row("Past", -3));
        DsrRows.add(DsrRows.row("Far", 50));
        DsrRows.add(DsrRows.row("Soon", 5));
        DsrRows.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idle(300);
        ListView list = main.findViewById(R.id.djs_list);
        assertEquals(List.of("Soon", "Far", "Past"), titles(list)); // newest first

        main.findViewById(R.id.wd).performClick();
        StartApp.idle(300);
        main.findViewById(R.id.sort).performClick();
        StartApp.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StartApp.show("dsr_sort", main);
        View picker = dialog.findViewById(R.id.sort_picker);
        // A tap on the second line ("by time") turns the wheel to it
        float y = picker.getHeight() / 2f + picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap, not a drag or fling.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        StartApp.idle(1000);
        dialog.findViewById(R.id.finish).performClick();
        StartApp.idle(300);

        // 1 is only the default read back when the key is missing, so 2 shows the choice was
        // saved.
        assertEquals(2, SharedPreferencesUtil.getInt("SORT_TYPE", 1));
        // Nearest first, a passed date by its distance too
        assertEquals(List.of("Past", "Soon", "Far"), titles(list));
    }

    @Test
    public void tickRemindsOnceRollsForwardAndSyncsTheCalendar() throws Exception {
        // With both permissions granted and the provider registered under
        // CalendarContract.AUTHORITY, the app's calendar writes reach PhoneCalendar.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PhoneCalendar.EVENTS.clear();
        Robolectric.buildContentProvider(PhoneCalendar.class).create(CalendarContract.AUTHORITY);
        // The reminder is set to the current hour and minute so it is due during the tick.
        Calendar now = inThisMinute();
        Map<String, Object> call = DsrRows.row("Call mum", 10);
        call.put("remindType", 2); // every day at its time
        call.put("hour", now.get(Calendar.HOUR_OF_DAY));
        call.put("min", now.get(Calendar.MINUTE));
        DsrRows.add(call);
        DsrRows.start();
        // Not in the phone's calendar yet, and the calendar may be written: added at the start
        DjsInfo mum = DsrRows.find("Call mum");
        // 1 is the id PhoneCalendar gave its first recorded insert, so the row stored that event's
        // id.
        assertEquals(1, mum.event_id);
        assertEquals("Call mum", PhoneCalendar.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY", PhoneCalendar.EVENTS.get(0).getAsString(CalendarContract.Events.RRULE));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A weekly countdown whose day has passed, saved as the edit screen saves it
        Map<String, Object> weekly = DsrRows.row("Gym", -3);
        weekly.put("repeatType", 2);
        DjsMg.addDsr(main, weekly);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(mum.id + 998));
        // MainActivity has started the service; its ticks post event 9999
        Robolectric.buildService(WidgetRefreshService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StartApp.idle(2000);

        assertNotNull(shadowOf(nm).getNotification(mum.id + 998));
        assertTrue(TimeUtils.isToday(DsrRows.find("Call mum").lastAlertTime));
        // A weekly date 3 days past moves forward one week: -3 + 7 = 4 days from today.
        assertEquals(dayNumber(4), DsrRows.find("Gym").getRepeatDateNumber());
        // Dismissed, it does not come back with the next ticks of the same day
        nm.cancelAll();
        StartApp.idle(2000);
        assertNull(shadowOf(nm).getNotification(mum.id + 998));
        assertEquals(dayNumber(4), DsrRows.find("Gym").getRepeatDateNumber());
    }

    /** Now, at least 5 s before the minute ends, so that a reminder set for it is still due. */
    private static Calendar inThisMinute() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(200);
        return Calendar.getInstance();
    }

    /** yyyyMMdd of the day 'days' from today. */
    private static int dayNumber(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // For 9 March 2025: 2025 * 10000 + 3 * 100 + 9 = 20250309.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static DjsInfo dated(int repeatType, int[] start, int[] target) {
        DjsInfo info = new DjsInfo();
        info.repeatType = repeatType;
        info.start_date = start;
        info.target_date = target;
        return info;
    }

    @Test
    public void passedRepeatingDatesMoveOnePeriod() {
        DjsInfo weekly = dated(2, new int[]{2020, 2, 24}, new int[]{2020, 2, 24});
        DjsInfo monthly = dated(3, new int[]{2025, 1, 31}, new int[]{2025, 1, 31});
        DjsInfo december = dated(3, new int[]{2024, 12, 15}, new int[]{2024, 12, 15});
        DjsInfo yearly = dated(4, new int[]{2024, 2, 29}, new int[]{2024, 2, 29});
        DjsInfo once = dated(1, new int[]{2024, 5, 1}, new int[]{2024, 5, 1});
        // 2020 is a leap year, so 24 February plus 7 days is 2 March. Only one period is added
        // even though the date is years old.
        assertTrue(DjsMg.checkOverTime(weekly));
        assertEquals(20200302, weekly.getRepeatDateNumber());
        assertTrue(DjsMg.checkOverTime(monthly));
        // 31 January plus one month falls to the last day of February 2025, the 28th.
        assertEquals(20250228, monthly.getRepeatDateNumber());
        assertTrue(DjsMg.checkOverTime(december));
        // A monthly date in December moves into January of the next year.
        assertEquals(20250115, december.getRepeatDateNumber());
        assertTrue(DjsMg.checkOverTime(yearly));
        // 29 February plus one year becomes 28 February 2025.
        assertEquals(20250228, yearly.getRepeatDateNumber());
        // A one-off date is never moved and is not reported as moved.
        assertFalse(DjsMg.checkOverTime(once));
        assertEquals(20240501, once.getRepeatDateNumber());
        // A weekly date 20 days ahead is brought within the week: 6 days ahead
        DjsInfo ahead = dated(2, new int[]{2020, 1, 1}, toDate(dayNumber(20)));
        // 20 - 14 = 6: the date is pulled back into the coming week, yet checkOverTime still
        // returns false.
        assertFalse(DjsMg.checkOverTime(ahead));
        assertEquals(dayNumber(6), ahead.getRepeatDateNumber());
    }

    private static int[] toDate(int number) {
        // 20250309 becomes {2025, 3, 9}.
        return new int[]{number / 10000, number / 100 % 100, number % 100};
    }

    @Test
    public void remindersComeAtTheirTimeOnceADay() throws Exception {
        Calendar now = inThisMinute();
        Object[][] rows = {
                // title, days to the date, remind type, last alert
                {"On the day", 0, 3, 0L},
                {"Day before", 1, 4, 0L},
                {"Not yet", 5, 3, 0L},
                {"Never", 0, 1, 0L},
                {"Reminded today", 5, 2, System.currentTimeMillis() - 1000},
                {"Reminded yesterday", 5, 2, System.currentTimeMillis() - 24 * 3600 * 1000L},
        };
        for (Object[] r : rows) {
            Map<String, Object> row = DsrRows.row((String) r[0], (Integer) r[1]);
            row.put("remindType", r[2]);
            row.put("lastAlertTime", r[3]);
            row.put("hour", now.get(Calendar.HOUR_OF_DAY));
            row.put("min", now.get(Calendar.MINUTE));
            DsrRows.add(row);
        }
        DsrRows.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DjsMg.checkAllDjsAlert();
        // Judging by these rows: type 3 fires on the date itself, type 4 on the day before, type 2
        // daily unless it already fired today, and type 1 never.
        boolean[] expected = {true, true, false, false, false, true};
        for (int i = 0; i < rows.length; i++) {
            Notification n = shadowOf(nm).getNotification(DsrRows.find((String) rows[i][0]).id + 998);
            assertEquals((String) rows[i][0], expected[i], n != null);
        }
        // The strings' own spaces are kept: "On the day is today" / "Target date: …"
        Notification today = shadowOf(nm).getNotification(DsrRows.find("On the day").id + 998);
        assertEquals("On the day is today", today.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(today.extras.getString(Notification.EXTRA_TEXT).matches("Target date: \\d{4}\\.\\d+\\.\\d+"));
        nm.cancelAll();
        // A second check the same day sends nothing, even for the rows already reminded, because
        // each reminder has set that row's last alert time to today.
        DjsMg.checkAllDjsAlert();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
