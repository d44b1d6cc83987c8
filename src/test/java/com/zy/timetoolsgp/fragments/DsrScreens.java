/*
 * Static helpers for the countdown tests: resetting process state, starting the app through its
 * splash screen, finding fragment views, draining started intents, swiping menu rows, seeding rows
 * into djs_tb, and a ContentProvider that records calendar writes. Several helpers write private
 * static fields by reflection (ToastUtils.mToast, FileProvider.sCache, ViewUtils.lastClickTime).
 * Renaming one of those fields makes its helper throw NoSuchFieldException. Everything runs on the
 * Robolectric main looper and advances only through StartApp.idle, so helpers that tap or drag
 * idle afterwards.
 */
package com.zy.timetoolsgp.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.util.DataBaseHelper;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the countdown tests (J7–J13) share: the start from the launcher, finding views, swiping rows. */
public final class DsrScreens {
    /**
     * Only static members; the class is never instantiated.
     */
    private DsrScreens() {
    }

    /**
     * A new install in a new process. Static state outlives a test, while each test has new
     * folders: the database helper's file is dropped, and the toast (made on the last test's
     * context) and the file provider's folders are forgotten.
     */
    public static void freshInstall() throws Exception {
        Field toast = ToastUtils.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        // A null receiver sets the static field; this throws if mToast ever stops being static.
        toast.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The database is opened first only to learn the path of its file.
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
        String path = db.getPath();
        // Closed before the delete so the file is no longer open when it is removed.
        DataBaseHelper.getInstance().close();
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    /** Starts the app as the launcher does (the stand-in server answering) and returns the home screen. */
    public static MainActivity launch() throws Exception {
        StubServerProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        // Robolectric does not follow startActivity, so the splash screen only records the
        // MainActivity intent, which waitForStart waits up to 15 s to see.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent home = StartApp.waitForStart(app, MainActivity.class, 15000);
        // The captured intent, extras included, is used to build the home screen exactly as the
        // splash asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        StartApp.idle(500);
        return main;
    }

    /** The countdown tab's view. */
    public static View dsr(FragmentActivity main) {
        // Throws NullPointerException when no DsrFragment is attached, since find then returns
        // null.
        return find(main.getSupportFragmentManager(), DsrFragment.class).getView();
    }

    /** A fragment (dialogs included) of the given class, searched through child managers too. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        // Depth-first: a fragment is checked before its children, and the first match in
        // getFragments order wins; null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * A tap after a user's pause: ViewUtils.isRepeatClick drops taps within 600 ms of wall-clock
     * time of the last one, app-wide.
     */
    public static void tap(View v) throws Exception {
        Field lastClick = ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // With the last click time at 0, the 600 ms repeat check always sees a long gap.
        lastClick.setLong(null, 0L);
        v.performClick();
        StartApp.idle(200);
    }

    public static String toast() {
        // null when no toast has been shown; assumes the toast's view is a TextView, otherwise the
        // cast throws.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The next started intent for the given class, or null; other started intents are dropped. */
    public static Intent started(FragmentActivity from, Class<?> type) {
        return started(from, type.getName());
    }

    /** The next started intent whose class name or action is classOrAction, or null. */
    public static Intent started(FragmentActivity from, String classOrAction) {
        Intent i;
        // Intents before the match are consumed and lost; with no match the started-activity queue
        // is left empty.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            // Since && binds tighter than ||, a match is either the action or, for an intent with
            // a component, its class name.
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Idles until the activity starts something of the given class (the save waits for an ad first). */
    public static Intent awaitStart(FragmentActivity from, Class<?> type, long maxMillis) throws Exception {
        // Idles before every check, in 500 ms steps: a maxMillis of 1200 gives rounds at 0, 500
        // and 1000, so up to 1500 ms pass in all.
        for (long t = 0; t < maxMillis; t += 500) {
            StartApp.idle(500);
            Intent i = started(from, type);
            if (i != null) return i;
        }
        return null;
    }

    /** A picture of a dialog's window under target/screens. */
    public static void shot(String name, Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the dialog's window must be laid out
        // before this is called.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory the tests run in.
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Drags a row of a swipe-menu list to the left and presses the menu button at index. */
    public static void swipeMenu(ListView list, int position, int index) throws Exception {
        // position is an adapter position; subtracting the first visible one turns it into a child
        // index.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts 40 px inside the right edge, at the row's vertical centre.
        float x = list.getWidth() - 40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 20 ms apart, take x to x - 400 by 200 ms; the up event follows at
        // 220 ms at the same x.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 400, y, 0));
        StartApp.idle(400);
        // The row is fetched again after idling because the list may have rebound its children;
        // the menu is taken to be the row's second child.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(1);
        menu.getChildAt(index).performClick();
        StartApp.idle(300);
    }

    /**
     * A countdown an earlier session left (next year's 17 May, no repeat), mirrored to calendar
     * event eventId (0: none).
     */
    public static void addRow(String title, int classifyId, int remindType, long eventId) {
        // java.util.Calendar is written out because the nested class Calendar below shadows it
        // here; next year keeps the date in the future.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("year", year);
        m.put("month", 5);
        m.put("date", 17);
        m.put("repeatYear", year);
        m.put("repeatMonth", 5);
        m.put("repeatDate", 17);
        m.put("hour", 9);
        m.put("min", 0);
        m.put("remindType", remindType);
        m.put("repeatType", 1);
        m.put("path", "");
        m.put("mipmap_id", -1);
        m.put("defaultColor", "#3f92ff");
        m.put("classify_id", classifyId);
        m.put("event_id", eventId);
        // Written straight into the table; DjsMg.reGetData is called afterwards so that what it
        // loads includes the new row.
        SqlUtils.addSQLData("djs_tb", m);
        DjsMg.reGetData();
    }

    /**
     * The system calendar for the tests (Robolectric has none): keeps what is written to it.
     * Install with Robolectric.setupContentProvider(Calendar.class, "com.android.calendar").
     */
    public static class Calendar extends ContentProvider {
        /**
         * Static and public so tests can read what was written without holding the provider;
         * shared by every instance.
         */
        public static final List<ContentValues> events = new ArrayList<>();
        public static final List<ContentValues> reminders = new ArrayList<>();
        public static final Map<Long, ContentValues> updated = new HashMap<>();
        public static final List<Uri> deleted = new ArrayList<>();
        /**
         * Per instance and starting at 1, so ids 1, 2, 3 are handed out across events and
         * reminders together.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            // A new provider clears the shared lists, so each install starts with no recorded
            // writes.
            events.clear();
            reminders.clear();
            updated.clear();
            deleted.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with only an _id column, so every lookup finds no rows.
            return new MatrixCursor(new String[]{"_id"});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is the last path segment; inserts into any other table are not recorded
            // but still get an id.
            String table = uri.getLastPathSegment();
            if ("events".equals(table)) events.add(values);
            if ("reminders".equals(table)) reminders.add(values);
            // The query is dropped from the returned uri, so an insert into events?x comes back as
            // events/1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), nextId++);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // parseId reads the trailing number; a later update of the same id replaces the
            // earlier values. One row is always reported.
            updated.put(ContentUris.parseId(uri), values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
