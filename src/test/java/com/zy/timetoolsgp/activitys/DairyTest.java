/*
 * Checks the diary screen of a countdown. It covers the days generated for a weekly countdown, a
 * saved entry taking the place of its day, and a new entry written in AddDairyActivity being
 * stored and listed. Each test seeds countdown rows through DsrRows and loads them as the app's
 * start does. It then builds each activity from the intent the previous screen queued, idling
 * between steps so posted work runs.
 */
package com.zy.timetoolsgp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.manager.DsrRows;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J17: the diary of a countdown, from its detail page: the generated days and the saved entries,
 * and a new entry written, saved and listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DairyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DsrRows.serverData();
        DsrRows.clear();
    }

    private static List<DairyBean> entries(DairyActivity dairy) {
        // The adapter is cast unchecked to hold DairyBean items, and its items are copied out by
        // position.
        EasyRVAdapter<DairyBean> adapter = (EasyRVAdapter<DairyBean>) ((RecyclerView) dairy.findViewById(R.id.dairy_rv)).getAdapter();
        List<DairyBean> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) list.add(adapter.getData(i));
        return list;
    }

    /** A weekly countdown started days from today, loaded as the app's start loads it. */
    private static DjsInfo weekly(String title, int days) {
        Map<String, Object> row = DsrRows.row(title, days);
        // repeatType 2 is the weekly repeat these tests rely on; the rest of the row comes from
        // DsrRows.row.
        row.put("repeatType", 2);
        DsrRows.add(row);
        // Loads the added rows as the app's start does, so find returns a DjsInfo with its id and
        // start date filled in.
        DsrRows.start();
        return DsrRows.find(title);
    }

    @Test
    public void diaryListsGeneratedAndSavedEntriesAndSavesANewOne() throws Exception {
        // Weekly, started 15 days ago: diary days 15 and 8 days ago, yesterday, then weekly on
        DjsInfo gym = weekly("Gym", -15);
        Map<String, Object> saved = new HashMap<>();
        saved.put("djs_id", gym.id);
        saved.put("content", "First lesson");
        // Dated on the countdown's start day, so this entry should take the first place in the
        // list rather than a generated one.
        saved.put("year", gym.start_date[0]);
        saved.put("month", gym.start_date[1]);
        saved.put("date", gym.start_date[2]);
        SqlUtils.addSQLData("dairy_tb", saved);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idle(300);
        ((ListView) main.findViewById(R.id.djs_list)).performItemClick(null, 0, 0);
        // Robolectric does not launch started activities itself; each screen is built here from
        // the intent its predecessor queued.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.idle(600);
        detail.findViewById(R.id.detail_diary).performClick();
        DairyActivity dairy = Robolectric.buildActivity(DairyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.idle(500);
        StartApp.show("dsr_diary", dairy);

        // 100 weeks from the start day, the saved entry in place of its day, and today
        List<DairyBean> list = entries(dairy);
        // 100 weekly days plus today. Started 15 days ago, the entries at index 0, 1 and 2 are
        // days -15, -8 and -1, so today lands at index 3, before day +6.
        assertEquals(101, list.size());
        assertEquals(gym.getStartDateNumber(), list.get(0).getDairyDateNumber());
        assertEquals("First lesson", list.get(0).getContent());
        assertEquals(TimeUtils.getTodayDateNumber(), list.get(3).getDairyDateNumber());

        dairy.findViewById(R.id.add_dairy).performClick();
        Intent write = shadowOf(app).getNextStartedActivity();
        AddDairyActivity add = Robolectric.buildActivity(AddDairyActivity.class, write).setup().get();
        StartApp.idle(300);
        ((EditText) add.findViewById(R.id.dairy_et)).setText("Ran 5 km");
        StartApp.show("dsr_diary_add", add);
        add.findViewById(R.id.right_iv).performClick();
        assertEquals(add.getString(R.string.save_successful),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(add.isFinishing());
        // Delivers AddDairyActivity's result code to the diary screen, as the system would when
        // the writing screen finishes.
        shadowOf(dairy).receiveResult(write, shadowOf(add).getResultCode(), null);
        StartApp.idle(300);

        list = entries(dairy);
        // Still 101: today's entry takes the new text rather than a row being added.
        assertEquals(101, list.size());
        assertEquals(TimeUtils.getTodayDateNumber(), list.get(3).getDairyDateNumber());
        assertEquals("Ran 5 km", list.get(3).getContent());
        Map<String, Object> byGym = new HashMap<>();
        byGym.put("djs_id", gym.id);
        // The entry saved at the start of the test plus the new one.
        assertEquals(2, SqlUtils.selectByValue("dairy_tb", byGym).size());
    }

    @Test
    public void todayTakesAnEntryAfterTheLastGeneratedDay() throws Exception {
        // Weekly since 101 weeks ago: the hundred generated days all lie before today
        Intent open = new Intent(app, DairyActivity.class).putExtra("djs_info", weekly("Choir", -707));
        DairyActivity dairy = Robolectric.buildActivity(DairyActivity.class, open).setup().get();
        StartApp.idle(300);
        dairy.findViewById(R.id.add_dairy).performClick();
        AddDairyActivity add = Robolectric.buildActivity(AddDairyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The writing screen stays open, so an entry for today is accepted here.
        assertFalse(add.isFinishing());
        assertEquals(TimeUtils.getTodayDateNumber(), entries(dairy).get(100).getDairyDateNumber());
    }
}
