/*
 * Drives the wheel pickers with synthetic touch gestures and checks the value each one reports
 * once its scroll has settled. laidOut gives a picker its own preferred size, so heights are real
 * numbers. drag converts a distance in item heights into a down, a move that clears the touch
 * slop, ten evenly spaced moves and an up, then advances the main looper so the settle animation
 * finishes. Every report goes into mHeard, and assertHeard expects exactly one report before
 * clearing the list for the next picker.
 */
package com.zy.timetoolsgp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The wheels of the date, repeat and timer dialogs: a drag or a fling settles on an item, and the
 * picker's own listener hears of that item.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Shared by every picker in a test, which is why assertHeard empties it after each check.
     */
    private final List<Integer> mHeard = new ArrayList<>();

    private static <P extends WheelPicker<?>> P laidOut(P picker) {
        // A size of 0 with UNSPECIFIED lets the picker choose its own size.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        picker.measure(any, any);
        // Without a layout, getHeight() in drag would be 0 and every drag would cover no distance.
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        return picker;
    }

    /**
     * Moves a finger on the wheel by {@code items} item heights (positive: upwards, bringing later
     * items to the middle) in 10 steps of {@code stepMs}, holds it still unless it flings, and lets
     * go; then lets the wheel settle.
     */
    private static void drag(WheelPicker<?> picker, float items, long stepMs, boolean fling) {
        // The wheel shows five items
        float distance = items * picker.getHeight() / 5f;
        // For a 500-pixel-high wheel, 2.3 items gives 2.3 * 500 / 5 = 230 pixels.
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        // Every event in the gesture shares this down time; t advances by stepMs for each move.
        long down = SystemClock.uptimeMillis();
        long t = down;
        picker.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Past the touch slop first: only what follows moves the wheel
        y -= Math.signum(items) * (ViewConfiguration.get(picker.getContext()).getScaledTouchSlop() + 1);
        // Only y changes; a negative items value moves the finger down instead of up.
        picker.dispatchTouchEvent(MotionEvent.obtain(down, t += stepMs, MotionEvent.ACTION_MOVE, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move covers a tenth of the distance, so a 5 ms step moves ten times faster than
            // a 50 ms step; the fling tests use this.
            picker.dispatchTouchEvent(MotionEvent.obtain(down, t += stepMs, MotionEvent.ACTION_MOVE, x, y - distance * i / 10, 0));
        }
        if (!fling) {
            // Holding still for 300 ms leaves no recent speed behind, so on release the wheel only
            // snaps to the nearest item.
            picker.dispatchTouchEvent(MotionEvent.obtain(down, t += 300, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        }
        // The up event reuses the last move's time, so after a fling the release still carries the
        // finger's speed.
        picker.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, y - distance, 0));
        // Five seconds of main-looper time lets the scroll and snap animations finish and the
        // listener be called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void assertHeard(int expected) {
        // Comparing against a one-element list fails on no report and on a repeated report alike.
        assertEquals(List.of(expected), mHeard);
        mHeard.clear();
    }

    @Test
    public void dragSettlesOnTheNearestItem() {
        RepeatPicker repeat = laidOut(new RepeatPicker(mContext));
        repeat.setOnSelectedListener(mHeard::add);
        // 2.3 items from the first position rounds to position 2.
        drag(repeat, 2.3f, 50, false);
        // The repeat wheel reports the position: every month
        assertHeard(2);

        YearPicker year = laidOut(new YearPicker(mContext));
        year.setSelectedYear(2020, false);
        year.setOnSelectedListener(mHeard::add);
        // 1.6 items down from 2020 rounds to 2, giving 2018.
        drag(year, -1.6f, 50, false);
        assertHeard(2018);

        MonthPicker month = laidOut(new MonthPicker(mContext));
        month.setOnSelectedListener(mHeard::add);
        // Dragged past December, it stops there
        drag(month, 15f, 50, false);
        assertHeard(12);

        DatePicker date = laidOut(new DatePicker(mContext));
        // The wheel ends at 30, so a 40-item drag is held there.
        date.setMaxDate(30);
        date.setOnSelectedListener(mHeard::add);
        drag(date, 40f, 50, false);
        assertHeard(30);

        // The seconds wheel goes round: two down from 00 is 58
        SecondPicker second = laidOut(new SecondPicker(mContext));
        second.setOnSecondSelectedListener(mHeard::add);
        drag(second, -2f, 50, false);
        assertHeard(58);
        // The picker's own position matches what it reported.
        assertEquals(58, second.getCurrentPosition());
    }

    @Test
    public void flingRunsOnAndLandsOnAnItem() {
        SecondPicker second = laidOut(new SecondPicker(mContext));
        second.setSelectedSec(30, false);
        second.setOnSecondSelectedListener(mHeard::add);
        // Fast steps with no hold, so the release flings the wheel.
        drag(second, 1.5f, 5, true);
        // The wheel ran on past the finger and reported the item it stopped on
        assertEquals(1, mHeard.size());
        int sec = mHeard.get(0);
        // Dragging 1.5 items from 30 alone would stop near 31 or 32, so anything above 32 shows
        // the wheel ran on after release.
        assertTrue("landed on " + sec, sec > 32 && sec < 59);
        assertEquals(sec, second.getCurrentPosition());
        mHeard.clear();

        // A fling towards the end of a wheel that does not go round stops on its last item
        YearPicker year = laidOut(new YearPicker(mContext));
        year.setSelectedYear(2026, false);
        year.setOnSelectedListener(mHeard::add);
        drag(year, 1.5f, 5, true);
        // A fling from 2026 stops at 2030, the end of the year wheel's range.
        assertHeard(2030);
    }
}
