/*
 * Drives the app's screens under Robolectric the way a user would, and reads back what the user
 * would see. It taps, touches and presses rating bars, and reports the latest toast, the last
 * started activity and the dialog fragment showing. home builds MainActivity after loading local
 * data, and tab clicks a tab button and finds that tab's fragment view; both idle through
 * StartApp.idle so posted work runs first. open and picture show a dialog, print the text of every
 * visible TextView in its window, and save a PNG of it under target/screens.
 */
package com.zy.timetoolsgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** What a user does and sees on the screens of the Me tab, VIP pages and the loose dialogs. */
public final class UiSteps {
    private UiSteps() {
    }

    /**
     * A tap. ViewUtils.isRepeatClick drops taps within 600 ms of wall-clock time of the last one,
     * app-wide; a user's pause between taps is let pass first.
     */
    public static void tap(View v) throws Exception {
        // The private static is reset through reflection; without this, a second test tap within
        // 600 ms of the first would be dropped without a trace.
        Field last = ViewUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        v.performClick();
    }

    /** The home screen as the splash leaves it (local data loaded). */
    public static MainActivity home() throws Exception {
        LocalDataMgr.getInstance().checkData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the tasks MainActivity posts during setup run before the caller looks at the
        // screen.
        StartApp.idle(300);
        return main;
    }

    /** Opens a tab of the home screen (its button id) and gives that tab's views. */
    public static View tab(MainActivity main, int tabId, Class<? extends Fragment> page) throws Exception {
        main.findViewById(tabId).performClick();
        StartApp.idle(500);
        // Only the activity's top-level fragments are searched, and the first instance of the page
        // class wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** A finger put down at (x, y) of the view and lifted there. */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up is stamped 50 ms later, so the pair reads
        // as a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches a five-star rating bar in the middle of the given star. */
    public static void rate(View bar, int stars) {
        // Content width between the paddings. The touch lands in the centre of the chosen star:
        // width 300, no padding, 4 stars gives x = 300 * 3.5 / 5 = 210.
        float span = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + span * (stars - 0.5f) / 5f, bar.getHeight() / 2f);
    }

    /** The text of the last toast (ToastUtils shows its own views). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A custom toast view is either the TextView itself or holds one with id text; if neither,
        // the toast's plain text is returned.
        View v = t.getView();
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        TextView text = v == null ? null : v.findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The activity started last (the queue of started activities is emptied), leaving out the
     * notification settings MainActivity opens by itself 2 s after it starts (notifications are
     * off here).
     */
    public static Intent lastStarted() {
        Intent last = null;
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue and a later call sees only newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction())) last = i;
        }
        return last;
    }

    /** The dialog fragment of this type the activity shows, or null. */
    public static <T extends DialogFragment> T showing(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // getDialog is null until the fragment has built its dialog; a built but dismissed
            // dialog fails isShowing and is skipped too.
            Dialog d = type.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) return type.cast(f);
        }
        return null;
    }

    /** Shows a dialog on the activity as the app does, prints its text and writes its picture. */
    public static <T extends BaseDialogFragment> T open(String name, FragmentActivity host, T dialog) throws Exception {
        // Uses BaseDialogFragment's one-argument show. The idle afterwards lets the fragment
        // transaction commit and the window lay out, so the picture has a size.
        dialog.show(host.getSupportFragmentManager());
        StartApp.idle(300);
        picture(name, dialog.getDialog());
        return dialog;
    }

    /** Like StartApp.show, for a dialog's window: its text printed, its picture in target/screens/. */
    public static void picture(String name, Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("=== " + name + " (dialog)\n" + text);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Uses the decor view's laid-out size; a window with width or height 0 makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden or gone view drops its whole subtree, so text inside a hidden container is
        // never printed.
        if (v.getVisibility() != View.VISIBLE) return;
        // Depth-first in child order, so the printed lines follow the order of the views in the
        // layout.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
