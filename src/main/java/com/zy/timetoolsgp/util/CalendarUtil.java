/*
 * Writes countdown events into the system calendar through the CalendarContract provider. Add and
 * update build the same event columns in eventValues, then attach one alert reminder row. Add
 * first finds a calendar: it prefers a visible primary one and otherwise creates a local calendar
 * of its own. The event id that add returns is what update and delete take, and 0 marks an event
 * that was never written.
 */
package com.zy.timetoolsgp.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Mirrors countdowns into the system calendar: one event with an alert reminder, repeating by an
 * RRULE. The caller holds the calendar permissions.
 */
public class CalendarUtil {
    private static final String ACCOUNT_NAME = "TimeTools";
    /**
     * One hour. A one-off event ends this long after its start, and a repeating one lasts this
     * long each time.
     */
    private static final long EVENT_LENGTH_MS = 60 * 60 * 1000;

    /**
     * Each name doubles as the RRULE FREQ value, so DAILY becomes FREQ=DAILY with no interval or
     * end.
     */
    public enum RRuleType {
        DAILY, WEEKLY, MONTHLY, YEARLY
    }

    /**
     * Adds an event starting at startMillis with a reminder remindMinutesBefore minutes earlier.
     * A null rRuleType adds a one-off event.
     *
     * @return the new event id, or 0 when nothing was added
     */
    public static long addCalendarEvent(Context context, String title, String description, long startMillis,
                                        int remindMinutesBefore, RRuleType rRuleType) {
        long calendarId = getCalendarId(context);
        // There is no visible calendar and creating the local one failed, so there is nowhere to
        // insert the event.
        if (calendarId <= 0) {
            LogUtil.e("日历事件：没有可用的日历");
            return 0;
        }
        ContentValues values = eventValues(title, description, startMillis, rRuleType);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (eventUri == null) {
            LogUtil.e("日历事件：添加失败");
            return 0;
        }
        // The insert returns the new row's Uri; its last path segment is the event id that the
        // reminder row must reference.
        long eventId = ContentUris.parseId(eventUri);
        addReminder(context.getContentResolver(), eventId, remindMinutesBefore);
        return eventId;
    }

    /**
     * Rewrites an existing event's title, time, repeat rule and reminder.
     */
    public static void updateCalendarEvent(Context context, long eventId, String title, String description,
                                           long startMillis, int remindMinutesBefore, RRuleType rRuleType) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = eventValues(title, description, startMillis, rRuleType);
        // CALENDAR_ID is not among these values, so the event stays in the calendar it was added
        // to.
        resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), values, null, null);
        // Every reminder of the event is dropped before the new one is added, so repeated updates
        // never pile up reminders.
        resolver.delete(CalendarContract.Reminders.CONTENT_URI,
                CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
        addReminder(resolver, eventId, remindMinutesBefore);
    }

    /**
     * Deletes the event. Rows never mirrored have id 0 and are skipped, and without the calendar
     * permission nothing happens.
     */
    public static void deleteCalendarById(Context context, long eventId) {
        if (eventId <= 0) {
            return;
        }
        try {
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        } catch (SecurityException e) {
            LogUtil.e("日历事件：没有权限，无法删除 " + eventId);
        }
    }

    /**
     * A repeating event needs a DURATION in place of DTEND.
     */
    private static ContentValues eventValues(String title, String description, long startMillis, RRuleType rRuleType) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Marks the event as having reminders, which matches the reminder row added after every
        // insert or update.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        if (rRuleType == null) {
            values.put(CalendarContract.Events.DTEND, startMillis + EVENT_LENGTH_MS);
            // The repeat columns are set to null on purpose, so that turning a repeating event
            // into a one-off clears its old rule and duration.
            values.putNull(CalendarContract.Events.RRULE);
            values.putNull(CalendarContract.Events.DURATION);
        } else {
            values.putNull(CalendarContract.Events.DTEND);
            values.put(CalendarContract.Events.RRULE, "FREQ=" + rRuleType.name());
            // With EVENT_LENGTH_MS at 3600000, this gives PT3600S.
            values.put(CalendarContract.Events.DURATION, "PT" + EVENT_LENGTH_MS / 1000 + "S");
        }
        return values;
    }

    private static void addReminder(ContentResolver resolver, long eventId, int minutesBefore) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Counted back from DTSTART, so 0 raises the alert at the start time.
        values.put(CalendarContract.Reminders.MINUTES, minutesBefore);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * The first visible calendar, primary ones first; a local calendar of the app's own is made
     * when the device has none.
     */
    private static long getCalendarId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + "=1", null,
                CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return addLocalCalendar(context);
    }

    private static long addLocalCalendar(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider lets only a sync adapter insert calendars, so the Uri carries
        // CALLER_IS_SYNCADAPTER together with the matching local account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri calendarUri = context.getContentResolver().insert(uri, values);
        // A failed insert gives 0, which addCalendarEvent treats as having no calendar.
        return calendarUri == null ? 0 : ContentUris.parseId(calendarUri);
    }
}
