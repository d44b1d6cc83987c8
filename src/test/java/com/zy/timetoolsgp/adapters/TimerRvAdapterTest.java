/*
 * Checks that the timer adapter, bound to a RecyclerView under Robolectric, builds one row per
 * preset showing its name and an hh:mm:ss time. It also checks that a tap passes the row's
 * position and the very same preset object to the click listener. The list is attached to an
 * activity and the main looper idled, so the layout pass creates the rows before they are read.
 */
package com.zy.timetoolsgp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TimerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The timer presets' list (an EasyRVAdapter): each row shows its preset, and a tap hands the
 * listener that row's position and preset.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerRvAdapterTest {

    @Test
    public void rowsShowTheirPresetAndReportTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TimerBean> presets = List.of(new TimerBean("Face mask", 15 * 60 * 1000L),
                new TimerBean("Nap", 90 * 60 * 1000L + 5000), new TimerBean("Noodles", 2500));
        TimerRvAdapter adapter = new TimerRvAdapter(activity, presets);
        List<Object> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((view, position, item) -> {
            tapped.add(position);
            tapped.add(item);
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        // The expected times trace the millisecond values: 15*60*1000 shows as 00:15:00, and 90
        // minutes plus 5000 ms as 01:30:05. The last row expects 2500 ms to show as 00:00:03, so a
        // part second counts as a whole one.
        String[][] shown = {{"Face mask", "00:15:00"}, {"Nap", "01:30:05"}, {"Noodles", "00:00:03"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.timer_name)).getText().toString());
            assertEquals(shown[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.timer_time)).getText().toString());
        }

        list.getChildAt(1).performClick();
        assertEquals(2, tapped.size());
        assertEquals(1, tapped.get(0));
        // assertSame rather than assertEquals, because the listener must receive the list's own
        // element and not an equal object.
        assertSame(presets.get(1), tapped.get(1));
    }
}
