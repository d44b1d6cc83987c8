package com.zy.timetoolsgp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.DataBaseHelper;
import com.zy.timetoolsgp.util.LanguageUtils;
import com.zy.timetoolsgp.util.SqlUtils;

import org.junit.After;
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

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J1–J3: a new user starts the app from the launcher and finds the first-run data in every tab
 * and in the category drawer; a later start adds none of it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstStartTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every activity controller the test builds, kept so close() can take each through its
     * lifecycle end.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // The stub server starts once for the class, before any test runs.
        StubServerProcess.start();
    }

    /** A new install: the database helper outlives a test in this JVM, so its file goes. */
    @Before
    public void newInstall() throws Exception {
        // The path is read first, because the helper is about to be closed.
        String path = DataBaseHelper.getInstance().getWritableDatabase().getPath();
        // Closing first releases the helper's open handle to the file that is about to be deleted.
        DataBaseHelper.getInstance().close();
        SQLiteDatabase.deleteDatabase(new File(path));
        // Without this, the old LocalDataMgr would survive and the splash would not run its
        // first-run init.
        newProcess();
    }

    @After
    public void close() {
        // Pause, stop and destroy follow the lifecycle order, so none of these activities carries
        // into the next test.
        for (ActivityController<?> c : mStarted) c.pause().stop().destroy();
    }

    /**
     * A new process makes LocalDataMgr anew, so the splash runs its init once more, and
     * MainApplication gives it the system's language.
     */
    private void newProcess() throws Exception {
        // Reflection sets the static holder to null, so the next getInstance call gives a fresh
        // LocalDataMgr.
        Field holder = LocalDataMgr.class.getDeclaredField("sLocalDataMgr");
        holder.setAccessible(true);
        holder.set(null, null);
        LocalDataMgr.getInstance().LANGUAGE = LanguageUtils.getSystemLanguage(mApp);
    }

    private MainActivity start() throws Exception {
        // A launcher intent aimed at SplashActivity, as the home screen would send it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mApp, SplashActivity.class.getName());
        mStarted.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
        // Waits up to 15 s for the splash to start MainActivity, then builds it from the intent
        // the splash sent.
        Intent home = StartApp.waitForStart(mApp, MainActivity.class, 15000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        mStarted.add(main);
        // Gives the home screen a second to load its lists before the tabs are read.
        StartApp.idle(1000);
        return main.get();
    }

    /** Opens a tab as the user taps it and returns the text the screen shows. */
    private static String tab(MainActivity main, int tabId, String name) throws Exception {
        main.findViewById(tabId).performClick();
        StartApp.idle(500);
        StartApp.show(name, main);
        // The whole window's text, so assertShows can look for any string shown on the tab.
        return StartApp.text(main.getWindow().getDecorView());
    }

    private static void assertShows(String screen, String... texts) {
        for (String text : texts) {
            // On failure the message prints the full screen text, to show what was there instead.
            assertTrue("'" + text + "' not in\n" + screen, screen.contains(text));
        }
    }

    @Test
    public void launcherOpensHomeWithFirstRunData() throws Exception {
        MainActivity main = start();

        // The two default countdowns: the top card and a row
        assertShows(tab(main, R.id.dsr, "first_dsr"),
                main.getString(R.string.default_dsr_tittle_1), main.getString(R.string.default_dsr_tittle_2));

        String clock = tab(main, R.id.jsq, "first_clock");
        // Three seeded clock entries; the screen text must also show their three names.
        assertEquals(3, ((ListView) main.findViewById(R.id.tomato_clock_rv)).getCount());
        assertShows(clock, main.getString(R.string.work), main.getString(R.string.learn), main.getString(R.string.read));

        String todo = tab(main, R.id.db, "first_todo");
        assertEquals(3, ((ListView) main.findViewById(R.id.backlog_rv)).getCount());
        assertShows(todo, main.getString(R.string.today), main.getString(R.string.default_todo_tittle_1),
                main.getString(R.string.default_todo_tittle_2), main.getString(R.string.default_todo_tittle_3));

        // The drawer: "All" and the four categories, both countdowns filed under the first
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        StartApp.idle(500);
        StartApp.show("first_drawer", main);
        RecyclerView classify = main.findViewById(R.id.classify_rv);
        String[] names = {main.getString(R.string.all), main.getString(R.string.life),
                main.getString(R.string.anniversary), main.getString(R.string.birthday), main.getString(R.string.work)};
        String[] counts = {"2", "2", "0", "0", "0"};
        // Five items: "All" plus the four categories.
        assertEquals(names.length, classify.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            // getChildAt(i) assumes all five drawer rows are laid out from the top.
            assertEquals(names[i], ((TextView) classify.getChildAt(i).findViewById(R.id.classify_name)).getText().toString());
            assertEquals(counts[i], ((TextView) classify.getChildAt(i).findViewById(R.id.classify_event_number)).getText().toString());
        }
    }

    @Test
    public void aLaterStartSeedsNothingAgain() throws Exception {
        start();
        // The database is kept here; only the process is renewed, so the seeding check runs
        // against existing data.
        newProcess();
        start();

        assertEquals(2, SqlUtils.selectAllFormTable("djs_tb").size());
        assertEquals(4, SqlUtils.selectAllFormTable("classify_tb").size());
        assertEquals(3, SqlUtils.selectAllFormTable("tomato_tb").size());
        assertEquals(3, SqlUtils.selectAllFormTable("backlog_tb").size());
    }
}
