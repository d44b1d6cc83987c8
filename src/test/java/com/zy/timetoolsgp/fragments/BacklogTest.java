/*
 * Drives the to-do tab end to end under Robolectric: the launcher path through the splash to the
 * main screen, and adding to-dos through the add dialog. It also covers editing, completing and
 * deleting them from the list and the edit page, plus reminder and overdue rules, checked both on
 * the running service tick and directly on BacklogMgr. The database helper and the manager are
 * singletons shared across tests, so each test empties the table and re-inits the manager first;
 * three starter to-dos are then expected. Every activity controller built is kept and torn down
 * afterwards, and the default time zone, which one test moves, is restored.
 */
package com.zy.timetoolsgp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.EditBacklogActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.services.WidgetRefreshService;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.util.DataBaseHelper;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * To-do tab: J26 add, J27 edit / complete / delete, J28 reminders and overdue on the 1 s tick.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BacklogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller a test builds, so close can pause, stop and destroy each in turn.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Captured when the object is built, so close can undo the zone shift made by the reminder
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any splash launch.
        StubServerProcess.start();
    }

    @Before
    public void emptyTable() {
        // The helper and the managers outlive a test in this JVM: start each from an empty table
        DataBaseHelper.getInstance().getWritableDatabase().delete("backlog_tb", null, null);
        // init must follow the delete so the manager's list matches the emptied table. The add
        // test then expects the three starter to-dos in the table.
        BacklogMgr.getInstance().init();
    }

    @After
    public void close() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Without this restore, later tests in the same JVM would read a wall clock an hour ahead.
        TimeZone.setDefault(zone);
    }

    /** The launcher intent, the splash, the home screen, then the to-do tab. */
    private MainActivity openTodoTab() throws Exception {
        // Starts from a real launcher intent so the splash runs its normal start-up path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        started.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
        // Waits up to 15000 ms for the splash to start MainActivity, then builds that activity
        // from the returned intent.
        Intent home = StartApp.waitForStart(app, MainActivity.class, 15000);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup();
        started.add(c);
        StartApp.idle(1500);
        // Clicks the view with id db to reach the to-do tab; the idle before it lets the home
        // screen finish loading.
        c.get().findViewById(R.id.db).performClick();
        StartApp.idle(500);
        return c.get();
    }

    private <T extends Activity> T next(Class<T> type) {
        // Takes the next started intent and fails if there is none or it targets another class. It
        // then builds and registers that activity so close tears it down.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        started.add(c);
        return c.get();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the latest toast's own view as text, and gives null when no toast was shown.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Renders the dialog's decor view into a bitmap and writes it to target/screens/<name>.png,
     * creating the folder first.
     */
    private static void snap(String name, Dialog d) throws Exception {
        View root = d.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap takes the view's laid-out size, so the dialog must already be measured; a
        // zero width or height would fail here.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The to-do list row showing this name, or null. */
    private static View row(Activity a, String name) {
        ListView list = a.findViewById(R.id.backlog_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView t = r.findViewById(R.id.backlog_tittle_tv);
            // Only rows currently on screen are searched, and a title that is not shown is
            // skipped. A to-do scrolled out of view therefore reads as null.
            if (t != null && t.isShown() && name.contentEquals(t.getText())) return r;
        }
        return null;
    }

    private static int position(Activity a, String name) {
        ListView list = a.findViewById(R.id.backlog_rv);
        // ListView children are only the visible rows, so the adapter position is the first
        // visible position plus the child index (first visible 2, child 1 gives 3). A missing row
        // gives index -1.
        return list.getFirstVisiblePosition() + list.indexOfChild(row(a, name));
    }

    /** The date title above a row, or "" when the row continues the group above it. */
    private static String groupTitle(View row) {
        TextView t = row.findViewById(R.id.item_tittle_tv);
        // Each row carries its own header, visible only on the first row of a date group.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static BacklogBean stored(String name) {
        // Scans the whole table by name; the first match wins, and null means no such to-do is
        // stored.
        for (Object o : SqlUtils.selectAllFormTable("backlog_tb")) {
            BacklogBean b = (BacklogBean) o;
            if (name.equals(b.getName())) return b;
        }
        return null;
    }

    private static int[] daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are 0-based, so +1 gives the 1-based month the beans store; adding days
        // rolls the month and year over as needed.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    @Test
    public void j26_addToDoFromPlus() throws Exception {
        MainActivity main = openTodoTab();
        StartApp.show("todo_list", main);
        main.findViewById(R.id.add_backlog).performClick();
        StartApp.idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        snap("todo_add_dialog", d);
        // The add dialog must default its date label to today.
        assertEquals(main.getString(R.string.today), ((TextView) d.findViewById(R.id.date)).getText().toString());
        d.findViewById(R.id.add_btn).performClick();
        // An empty title is refused: a toast appears, the dialog stays open, and the table still
        // holds only the three starters.
        assertEquals(main.getString(R.string.tittle_is_empty), toast());
        assertTrue(d.isShowing());
        assertEquals(3, SqlUtils.selectAllFormTable("backlog_tb").size());

        // today by default: listed with the three starter to-dos under "Today"
        type(d.findViewById(R.id.tittle_et), "Water the plants");
        // The dialog was never given a date, so the new to-do must be stored with today's.
        d.findViewById(R.id.add_btn).performClick();
        StartApp.idle(300);
        assertFalse(d.isShowing());
        int[] today = daysFromToday(0);
        BacklogBean b = stored("Water the plants");
        // Packs year, month and day as yyyymmdd in one int, so one assert fails on any part; year
        // Y, month 3, day 7 gives Y*10000+307.
        assertEquals(today[0] * 10000 + today[1] * 100 + today[2], b.getYear() * 10000 + b.getMonth() * 100 + b.getDate());
        assertNotNull(row(main, "Water the plants"));

        // a picked date: its own group, titled with that date
        main.findViewById(R.id.add_backlog).performClick();
        // A second add opens a fresh dialog, so the latest dialog is looked up again.
        StartApp.idle(300);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int[] day = daysFromToday(5);
        // updateDate takes a 0-based month, hence day[1] - 1.
        picker.updateDate(day[0], day[1] - 1, day[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
        // The expected label comes from the same TimeUtils formatter the screen uses, so the check
        // follows whatever format it produces.
        String dateText = TimeUtils.getToDoDateString(main, day[0], day[1], day[2]);
        assertEquals(dateText, ((TextView) d.findViewById(R.id.date)).getText().toString());
        type(d.findViewById(R.id.tittle_et), "Dentist");
        d.findViewById(R.id.add_btn).performClick();
        StartApp.idle(300);
        b = stored("Dentist");
        assertEquals(day[1], b.getMonth());
        assertEquals(day[2], b.getDate());
        View r = row(main, "Dentist");
        assertNotNull(r);
        // contains rather than equals, since the group header may hold more than the formatted
        // date.
        assertTrue(groupTitle(r), groupTitle(r).contains(dateText));
        StartApp.show("todo_list_added", main);
    }

    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Drags a row leftwards with a finger, then presses the swipe-menu button with that word. */
    private static void swipeMenu(Activity a, String name, String button) throws Exception {
        ListView list = a.findViewById(R.id.backlog_rv);
        View r = row(a, name);
        // Touches at 80% of the row's height; the row's top is already in list coordinates, so the
        // event can be sent to the list.
        float y = r.getTop() + r.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        // A real drag: down at 90% of the width, then ten moves 20 ms apart, each 6% further left,
        // and up at 30% after 220 ms. The list's swipe handling therefore sees a leftward drag,
        // not a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, list.getWidth() * (0.9f - 0.06f * i), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, list.getWidth() * 0.3f, y, 0));
        // 400 ms lets the menu finish opening. The button is then found by its label, and the
        // label's parent is the view that gets clicked.
        StartApp.idle(400);
        ((View) text(r, button).getParent()).performClick();
        StartApp.idle(400);
    }

    @Test
    public void j27_editCompleteAndDelete() throws Exception {
        MainActivity main = openTodoTab();
        ListView list = main.findViewById(R.id.backlog_rv);
        // performItemClick needs both the row's view and its adapter position, each found by
        // title.
        list.performItemClick(row(main, "Go for a walk"), position(main, "Go for a walk"), 0);
        EditBacklogActivity edit = next(EditBacklogActivity.class);
        StartApp.show("todo_edit", edit);
        EditText name = edit.findViewById(R.id.tittle_et);
        assertEquals("Go for a walk", name.getText().toString());
        // Clearing the title and saving must be refused with the toast while the page stays open.
        type(name, "");
        edit.findViewById(R.id.right_tv).performClick();
        assertEquals(edit.getString(R.string.tittle_is_empty), toast());
        assertFalse(edit.isFinishing());

        type(name, "Walk the dog");
        edit.findViewById(R.id.date_ll).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int[] tomorrow = daysFromToday(1);
        date.updateDate(tomorrow[0], tomorrow[1] - 1, tomorrow[2]);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.time_ll).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 09:05 checks zero padding of both hour and minute in the time label.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
        assertEquals(TimeUtils.getToDoDateString(edit, tomorrow[0], tomorrow[1], tomorrow[2]),
                ((TextView) edit.findViewById(R.id.date_tv)).getText().toString());
        assertEquals("09:05", ((TextView) edit.findViewById(R.id.time_tv)).getText().toString());

        // the reminder wheel: tap the item two below the middle ("5 minutes before"), then finish
        edit.findViewById(R.id.remind_ll).performClick();
        // Waits for the reminder dialog to show and lay out before it is snapped and measured.
        StartApp.idle(300);
        Dialog remind = ShadowDialog.getLatestDialog();
        snap("todo_remind_dialog", remind);
        View wheel = remind.findViewById(R.id.remind_picker);
        // mItemHeight is private to WheelPicker, so it is read by reflection to aim the touch
        // exactly two items below the wheel's centre.
        java.lang.reflect.Field h = com.zy.timetoolsgp.views.WheelPicker.class.getDeclaredField("mItemHeight");
        h.setAccessible(true);
        float y = wheel.getHeight() / 2f + 2 * h.getInt(wheel);
        long t = SystemClock.uptimeMillis();
        // A down and up at one point 50 ms apart is a tap, which turns the wheel to that item; 800
        // ms lets it settle before finish.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        StartApp.idle(800);
        remind.findViewById(R.id.finish).performClick();
        StartApp.idle(300);
        assertEquals(edit.getString(R.string.remind_type_2), ((TextView) edit.findViewById(R.id.remind_tv)).getText().toString());
        StartApp.show("todo_edit_filled", edit);
        // Another dialog may be showing by now; it is snapped only when it is a different one from
        // the reminder dialog and is showing.
        Dialog permission = ShadowDialog.getLatestDialog();
        if (permission != remind && permission.isShowing()) snap("todo_float_permission", permission);

        edit.findViewById(R.id.right_tv).performClick();
        StartApp.idle(300);
        assertTrue(edit.isFinishing());
        BacklogBean b = stored("Walk the dog");
        assertEquals(tomorrow[2], b.getDate());
        assertEquals(9, b.getHour());
        assertEquals(5, b.getMin());
        assertEquals(2, b.getRemind_type());
        // Under the Tomorrow header on the main list, which shows the list refreshed after the
        // edit page finished.
        assertEquals(main.getString(R.string.tomorrow), groupTitle(row(main, "Walk the dog")));
        // the date picker opens at the stored date: confirmed unchanged, the to-do stays tomorrow
        list.performItemClick(row(main, "Walk the dog"), position(main, "Walk the dog"), 0);
        // Confirming the date picker unchanged must keep the stored day, so the picker has to open
        // on the stored date, not on today.
        edit = next(EditBacklogActivity.class);
        edit.findViewById(R.id.date_ll).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
        edit.findViewById(R.id.right_tv).performClick();
        StartApp.idle(300);
        assertEquals(tomorrow[2], stored("Walk the dog").getDate());

        // the circle: done (under "Completed"), then undone
        row(main, "Read for 20 minutes").findViewById(R.id.backlog_finish_state_iv).performClick();
        // The circle toggles the finish state both ways; the stored bean and the row's header are
        // read after each tap.
        StartApp.idle(300);
        assertTrue(stored("Read for 20 minutes").isFinish());
        // While finished, the row sits under the Completed header.
        assertEquals(main.getString(R.string.completed), groupTitle(row(main, "Read for 20 minutes")));
        StartApp.show("todo_list_done", main);
        row(main, "Read for 20 minutes").findViewById(R.id.backlog_finish_state_iv).performClick();
        StartApp.idle(300);
        assertFalse(stored("Read for 20 minutes").isFinish());

        // the swipe menu: "Edit" opens the same screen, whose "Delete" removes the to-do
        swipeMenu(main, "Drink a glass of water", main.getString(R.string.edit));
        // The swipe menu's Edit must open the edit page for that same to-do.
        edit = next(EditBacklogActivity.class);
        assertEquals("Drink a glass of water", ((EditText) edit.findViewById(R.id.tittle_et)).getText().toString());
        edit.findViewById(R.id.delete).performClick();
        StartApp.idle(300);
        assertTrue(edit.isFinishing());
        // The to-do is gone both from the table and from every visible row.
        assertEquals(null, stored("Drink a glass of water"));
        assertEquals(null, row(main, "Drink a glass of water"));

        // and "Delete" removes it straight from the list
        swipeMenu(main, "Walk the dog", main.getString(R.string.delete));
        // The list's own Delete removes the to-do without the edit page.
        assertEquals(null, stored("Walk the dog"));
        assertEquals(null, row(main, "Walk the dog"));
        // Of the three starters, one was renamed and then deleted and another deleted through the
        // edit page, leaving one.
        assertEquals(1, SqlUtils.selectAllFormTable("backlog_tb").size());
    }

    /** The start of the current minute plus some minutes. */
    private static Calendar minute(int add) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are cleared before adding. minute(0) is thus the start of the
        // current minute, already reached, and minute(1) the start of the next.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, add);
        return c;
    }

    /** A to-do at that time (hour -1: no time, due at the day's end). */
    private static BacklogBean bean(String name, Calendar at, boolean timed, int remind) {
        BacklogBean b = new BacklogBean();
        b.setName(name);
        b.setYear(at.get(Calendar.YEAR));
        b.setMonth(at.get(Calendar.MONTH) + 1);
        b.setDate(at.get(Calendar.DAY_OF_MONTH));
        // Untimed beans never get setHour or setMin, so they keep the bean's own defaults.
        if (timed) {
            b.setHour(at.get(Calendar.HOUR_OF_DAY));
            b.setMin(at.get(Calendar.MINUTE));
        }
        b.setRemind_type(remind);
        return b;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The reminder notifications posted for this to-do. */
    private List<Notification> reminders(String name) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Matches on the body text, the to-do label, a colon and a space, then the name, so
            // other notifications and other to-dos are ignored.
            if (text != null && text.toString().equals(app.getString(R.string.to_do) + ": " + name)) found.add(n);
        }
        return found;
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void j28_reminderRingsOnceOnTheTickAndPassedShowsOverdue() throws Exception {
        BacklogMgr mgr = BacklogMgr.getInstance();
        // Remind type 2 fires 5 minutes early, so the first to-do, 3 minutes ahead, is already
        // due. The second uses type 1 (at the time) and is 30 minutes away, so it is not.
        mgr.addNewBean(bean("Call mom", minute(3), true, 2));
        mgr.addNewBean(bean("Meeting", minute(30), true, 1));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Untimed with yesterday's date, so this to-do is already past its day's end when the tab
        // opens.
        mgr.addNewBean(bean("Pay rent", yesterday, false, 0));
        MainActivity main = openTodoTab();
        assertEquals(main.getString(R.string.expired), groupTitle(row(main, "Pay rent")));
        TextView rentDate = row(main, "Pay rent").findViewById(R.id.backlog_date_tv);
        assertTrue(rentDate.isShown());
        assertEquals(ContextCompat.getColor(main, R.color.red), rentDate.getCurrentTextColor());
        StartApp.show("todo_list_overdue", main);

        // the 1 s tick: WidgetRefreshService posts 9999, the countdown tab runs the to-do checks
        ServiceController<WidgetRefreshService> tick = Robolectric.buildService(WidgetRefreshService.class).create();
        // Only onCreate has run; the assertions below rely on it to start the 1 s tick.
        StartApp.idle(300);
        List<Notification> rang = reminders("Call mom");
        assertEquals(1, rang.size());
        assertEquals(main.getString(R.string.backlog_tips_2), title(rang.get(0)));
        assertEquals("widget://todo?action=show_todo", shadowOf(rang.get(0).contentIntent).getSavedIntent().getDataString());
        // The ring also vibrates and stores isRing true.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(stored("Call mom").isRing());
        assertTrue(reminders("Meeting").isEmpty());
        // Clearing the notifications and idling over two ticks shows the stored isRing flag keeps
        // it from posting again.
        notifications().cancelAll();
        StartApp.idle(2100);
        assertTrue("rings once", reminders("Call mom").isEmpty());

        // the meeting's time passes (the wall clock an hour on): it rings "at the time", then shows overdue
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3600_000, "east"));
        // Calendar reads the default zone, so local time now reads an hour later and the 30-minute
        // to-do is past. One tick later it must ring with the at-the-time title and turn its date
        // red as overdue.
        StartApp.idle(1100);
        rang = reminders("Meeting");
        assertEquals(1, rang.size());
        assertEquals(main.getString(R.string.backlog_tips_1), title(rang.get(0)));
        TextView meetingDate = row(main, "Meeting").findViewById(R.id.backlog_date_tv);
        assertTrue(meetingDate.isShown());
        assertEquals(ContextCompat.getColor(main, R.color.red), meetingDate.getCurrentTextColor());
        // Destroying the service stops the tick so it does not run on into later tests.
        tick.destroy();
    }

    @Test
    public void reminderOffsets() {
        BacklogMgr mgr = BacklogMgr.getInstance();
        // Minutes before the due time each remind type rings: type 0 never, 1 at the time, 2 five
        // minutes, 3 sixty, 4 a day (1440).
        int[] minutesBefore = {0, 0, 5, 60, 24 * 60};
        int[] tips = {0, R.string.backlog_tips_1, R.string.backlog_tips_2, R.string.backlog_tips_3, R.string.backlog_tips_4};
        for (int type = 0; type <= 4; type++) {
            // reminder time one minute ahead: not yet; reminder time at this minute's start: rings
            BacklogBean notYet = bean("later " + type, minute(minutesBefore[type] + 1), true, type);
            // For type 3, this bean is due 60 minutes after this minute's start, so its reminder
            // time is exactly now and it rings. notYet, at 61 minutes, has its reminder a minute
            // ahead.
            BacklogBean due = bean("due " + type, minute(minutesBefore[type]), true, type);
            mgr.checkIsRingOfBean(notYet);
            mgr.checkIsRingOfBean(due);
            assertFalse("type " + type, notYet.isRing());
            assertTrue(reminders("later " + type).isEmpty());
            // Type 0 means no reminder, so neither bean rings or posts.
            assertEquals("type " + type, type != 0, due.isRing());
            assertEquals(type != 0 ? 1 : 0, reminders("due " + type).size());
            if (type != 0) assertEquals(app.getString(tips[type]), title(reminders("due " + type).get(0)));
            notifications().cancelAll();
            // A second check on the same bean, now with isRing set, must post nothing.
            mgr.checkIsRingOfBean(due);
            assertTrue("once", reminders("due " + type).isEmpty());
        }
        // none for a finished, an overdue or an already rung to-do
        BacklogBean done = bean("done", minute(0), true, 1);
        // Each of finish, overdue and already-rung suppresses the reminder, even though its time
        // has been reached.
        done.setFinish(true);
        BacklogBean overdue = bean("overdue", minute(0), true, 1);
        overdue.setHadOverTime(true);
        BacklogBean rung = bean("rung", minute(0), true, 1);
        rung.setRing(true);
        // Each suppressed bean is checked the same way, by name, with no notification expected.
        for (BacklogBean b : new BacklogBean[]{done, overdue, rung}) {
            mgr.checkIsRingOfBean(b);
            assertTrue(b.getName(), reminders(b.getName()).isEmpty());
        }
    }

    /** The to-dos the add events (810) carried. */
    private final List<String> added = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Keeps only events with code 810 and ignores every other event on the bus.
        if (event.getCode() == 810) added.add(((BacklogBean) event.getData()).getName());
    }

    @Test
    public void overdueRuleTitlesAndOrder() {
        BacklogMgr mgr = BacklogMgr.getInstance();
        // Registered only around the five adds, so the list holds exactly their events.
        EventBus.getDefault().register(this);
        Calendar yesterday = minute(0);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = minute(0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        BacklogBean done = bean("done", yesterday, false, 0);
        done.setFinish(true);
        mgr.addNewBean(done);
        mgr.addNewBean(bean("tomorrow", tomorrow, true, 0));
        mgr.addNewBean(bean("next minute", minute(1), true, 0));
        mgr.addNewBean(bean("this minute", minute(0), true, 0));
        mgr.addNewBean(bean("yesterday", yesterday, false, 0));
        // Unregistering before the asserts stops later posts from changing the list.
        EventBus.getDefault().unregister(this);
        // each add event carries the to-do just added, also one due before the others
        assertEquals(java.util.Arrays.asList("done", "tomorrow", "next minute", "this minute", "yesterday"), added);
        // getRankBacklogBeans gives the list order, checked below with the overdue flag and header
        // of each bean.
        List<String> names = new ArrayList<>();
        for (BacklogBean b : mgr.getRankBacklogBeans()) {
            names.add(b.getName());
            // due = reached: overdue the moment the time comes; no time: due at the day's end
            boolean overdue = b.getName().equals("this minute") || b.getName().startsWith("done") || b.getName().equals("yesterday");
            // A reached time is overdue at once, so this minute counts and next minute does not.
            // The finished one from yesterday carries the flag too.
            assertEquals(b.getName(), overdue, b.isHadOverTime());
            // Expected header: finished wins over overdue, which wins over tomorrow. Other open
            // to-dos are left unchecked, except the starter expected under Today.
            String title = b.isFinish() ? app.getString(R.string.completed) : overdue ? app.getString(R.string.expired)
                    : b.getName().equals("tomorrow") ? app.getString(R.string.tomorrow) : null;
            if (title != null) assertEquals(b.getName(), title, b.getDateTittle());
            if (b.getName().equals("Go for a walk")) assertEquals(app.getString(R.string.today), b.getDateTittle());
        }
        // overdue first (by time), then the open ones, the finished last
        assertEquals(java.util.Arrays.asList("yesterday", "this minute"), names.subList(0, 2));
        // The finished one ranks last even though it is the oldest.
        assertEquals("done", names.get(names.size() - 1));
        // Open to-dos are ordered by date, so today's starter comes before tomorrow's.
        assertTrue(names.indexOf("Go for a walk") < names.indexOf("tomorrow"));
        // With true the manager returns five of the eight to-dos now stored.
        assertEquals(5, mgr.getBacklogBeans(true).size());
        // Only two come back, although three beans carry the overdue flag.
        assertEquals(2, mgr.getOverTimeBacklogBeans().size());
    }
}
