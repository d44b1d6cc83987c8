/*
 * Static helpers that drive the real activities under Robolectric and read back what a user would
 * see. openClockTab and launch go through SplashActivity as a real launch does and reuse
 * StartApp's waitForStart and idle, so looper timing is the same in every test. Results are read
 * through Robolectric's shadows, which give the next started intent, the latest toast and the
 * latest dialog, so each helper reflects only the most recent such event.
 */
package com.zy.timetoolsgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Steps the clock-tab tests (J20–J25) share: the app started as StartApp starts it, the activity a
 * click started, the toast and dialog a user sees, a tap on a wheel picker.
 */
public final class ClockTabSupport {
    private ClockTabSupport() {
    }

    /**
     * The app's singletons outlive a test in Robolectric; screens left registered by an earlier
     * test would also answer this test's events (a second ClockFragment storing each new clock).
     */
    public static void freshEventBus() throws Exception {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, so call
        // this before launching; otherwise the new screens register on the old bus.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** From the launcher intent through the splash to MainActivity, then the clock tab. */
    public static MainActivity openClockTab() throws Exception {
        // launch has already idled 1 s after setup; the extra 0.5 s after the tab click lets the
        // work that click posted run.
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        main.findViewById(R.id.jsq).performClick();
        idle(500);
        return main;
    }

    /** Delivers intent to SplashActivity (as the launcher or a notification tap does) and builds the MainActivity it starts. */
    public static MainActivity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the splash through create, start and resume, and setClassName points the
        // intent at the splash whatever component it named before.
        Robolectric.buildActivity(SplashActivity.class, intent.setClassName(app, SplashActivity.class.getName())).setup();
        // Polls for up to 15 s of looper time; the intent the splash started is reused so
        // MainActivity receives the same extras.
        Intent home = StartApp.waitForStart(app, MainActivity.class, 15000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle(1000);
        return main;
    }

    /** Builds the activity the last click started; fails if another one (or none) was started. */
    public static <T extends Activity> T started(Class<T> activity) {
        // getNextStartedActivity removes the intent it returns, so each start can be claimed only
        // once, and an earlier unclaimed start is returned first and fails the class check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " was not started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static void idle(long millis) throws InterruptedException {
        StartApp.idle(millis);
    }

    public static void show(String name, Activity activity) throws Exception {
        StartApp.show(name, activity);
    }

    /** The dialog on top, its picture written to target/screens/name.png. */
    public static Dialog showDialog(String name) throws Exception {
        // With no dialog shown this is null and the next line fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; it returns false when the folder already exists.
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return dialog;
    }

    /** ToastUtils shows its text in a custom TextView. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the cast assumes the toast's view
        // is a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the item just below the middle of a wheel picker and lets it settle there. */
    public static void tapNextItem(View wheel) throws InterruptedException {
        float x = wheel.getWidth() / 2f;
        // Three quarters of the way down is a quarter of the height below the centre: on a 360 px
        // wheel that is 90 px, which WheelPicker rounds to the next item when items are 72 px
        // high.
        float y = wheel.getHeight() * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no move between them, is what WheelPicker
        // treats as a tap, provided no scroll was running.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of idling lets the tap's smooth scroll, at most 600 ms, finish and settle.
        idle(1000);
    }
}
