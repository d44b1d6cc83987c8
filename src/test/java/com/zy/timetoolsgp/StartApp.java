/*
 * A single Robolectric test that boots the app from its launcher intent and records each main
 * screen as printed text and a PNG. The @BeforeClass method starts StubServerProcess first. The
 * test then builds SplashActivity, polls until it starts MainActivity, clicks the four tabs in
 * turn and opens the drawer, idling the main looper after each step. waitForStart, idle, show and
 * text are public so the clock-tab helpers reuse the same stepping and capture.
 */
package com.zy.timetoolsgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as a launcher would, from SplashActivity's launcher
 * intent to MainActivity, opens each tab and the drawer, prints each screen's visible text and
 * writes a picture of it under target/screens/. The backend is the stand-in in stubs/server.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any activity is built.
        StubServerProcess.start();
    }

    @Test
    public void start() throws Exception {
        // The same Application instance backs every activity built below and the started-activity
        // polling.
        Application app = RuntimeEnvironment.getApplication();
        // as on a device: the guest login sends it as its phoneId
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
        // The intent is built only after ANDROID_ID is stored, so the splash reads the fixed value
        // during its setup.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash is captured right after setup, before further idling lets it move on.
        show("splash", splash);
        Intent home = waitForStart(app, MainActivity.class, 15000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // 1.5 s of looper time, in 100 ms steps, for MainActivity's startup work before the first
        // tab is clicked.
        idle(1500);
        // Tab view ids are looked up by name at run time; the array order is the order of the
        // pictures, each saved as tab_ followed by the id name.
        String[] tabs = {"dsr", "jsq", "db", "wd"};
        for (String tab : tabs) {
            main.findViewById(main.getResources().getIdentifier(tab, "id", main.getPackageName())).performClick();
            idle(500);
            show("tab_" + tab, main);
        }
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer opens through looper-driven work, so the looper is idled before the picture
        // is taken.
        idle(500);
        show("drawer", main);
    }

    /** Idles the main looper in steps, letting the network threads answer, until the activity starts. */
    public static Intent waitForStart(Application app, Class<?> activity, long maxMillis) throws InterruptedException {
        // Each round advances the main looper by 100 ms of virtual time and then sleeps 10 ms of
        // real time so other threads can post their answers. maxMillis counts looper time, so
        // 15000 means 150 rounds and at least 1.5 s of real sleep.
        for (long t = 0; t < maxMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // Each poll consumes the next started intent, so starts of other activities seen along
            // the way are dropped rather than kept.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component, such as an implicit one, is skipped.
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Fails the test instead of returning null, so callers never need a null check.
        throw new AssertionError(activity.getSimpleName() + " did not start");
    }

    public static void idle(long millis) throws InterruptedException {
        // Same stepping as waitForStart without the check; any value below 100 still runs one
        // round, for example idle(50) advances 100 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static void show(String name, Activity activity) throws Exception {
        // The window must already be laid out, because createBitmap throws for a zero size.
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing first: a pager finishes its page change while it draws
        root.draw(new Canvas(b));
        // after drawing: the draw finishes a pager's scroll to the tab just chosen
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + text);
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + text(root));
    }

    /** The text a user sees in a view and its children, one line each. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is hidden, by itself or by an ancestor, or entirely off screen is skipped
        // along with its children; getGlobalVisibleRect returns false when none of the view is
        // visible.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // Empty texts add no line; each text is indented by two spaces.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited depth first in child order, so lines appear in view-tree order.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
