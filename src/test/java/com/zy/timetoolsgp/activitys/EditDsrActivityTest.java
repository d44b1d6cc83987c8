/*
 * Tests the countdown editor in Robolectric, always starting from the main screen. Each test
 * launches MainActivity, then taps the "+" or a swipe-menu item. It builds EditDsrActivity from
 * the intent MainActivity started, fills in the form, and checks the results: the djs_tb rows, the
 * list order, the pinned id, and the intents and result codes that follow. A test must click
 * before building, because the editor only exists once MainActivity has started one. Tests that
 * change the LocalDataMgr or NetDataMgr singletons put the old values back in finally blocks, so
 * later tests share the same defaults.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.fragments.DsrScreens.awaitStart;
import static com.zy.timetoolsgp.fragments.DsrScreens.dsr;
import static com.zy.timetoolsgp.fragments.DsrScreens.find;
import static com.zy.timetoolsgp.fragments.DsrScreens.launch;
import static com.zy.timetoolsgp.fragments.DsrScreens.started;
import static com.zy.timetoolsgp.fragments.DsrScreens.swipeMenu;
import static com.zy.timetoolsgp.fragments.DsrScreens.tap;
import static com.zy.timetoolsgp.fragments.DsrScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.dialogs.ExitDialog;
import com.zy.timetoolsgp.dialogs.PermissionDialog;
import com.zy.timetoolsgp.dialogs.Vip2Dialog;
import com.zy.timetoolsgp.fragments.DsrScreens;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.views.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** J10 create, J11 edit, J12 delete, J13 pin to top; the title cut and the 8-entry gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditDsrActivityTest {
    /**
     * Taken from the clock when the class loads. The date picked below is always a year ahead of
     * the run, and the saved start_date[0] must equal it.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Before
    public void freshInstall() throws Exception {
        // DsrScreens.freshInstall runs before every test, so the row positions the tests use (2
        // for the row under test, 0 for the pinned one) start out the same each time.
        DsrScreens.freshInstall();
    }

    /** The "+" of the countdown tab, and the editor it opens. */
    private static ActivityController<EditDsrActivity> plus(MainActivity main) {
        // The click alone does not open anything here: started then reads back the intent
        // MainActivity sent. The assertion fails if the click was gated and nothing was started.
        dsr(main).findViewById(R.id.add_dsr).performClick();
        Intent edit = started(main, EditDsrActivity.class);
        assertNotNull(edit);
        // setup takes the editor through create, start and resume. The controller is returned so
        // tests can pause, resume or recreate it later.
        return Robolectric.buildActivity(EditDsrActivity.class, edit).setup();
    }

    private static ActivityController<EditDsrActivity> editFromSwipeMenu(MainActivity main, int row) throws Exception {
        // The last argument picks the swipe-menu item. As these tests use it, 0 opens the editor,
        // 1 pins the row and 2 deletes it.
        swipeMenu(dsr(main).findViewById(R.id.djs_list), row, 0);
        return Robolectric.buildActivity(EditDsrActivity.class, started(main, EditDsrActivity.class)).setup();
    }

    private static DjsInfo row(String title) {
        // Scans every djs_tb row and returns the first whose title matches, or null. Tests use
        // null to prove a save has not happened yet.
        for (Object o : SqlUtils.selectAllFormTable("djs_tb")) {
            if (((DjsInfo) o).title.equals(title)) return (DjsInfo) o;
        }
        return null;
    }

    private static String titleOfRow(MainActivity main, int position) {
        ListView list = dsr(main).findViewById(R.id.djs_list);
        // getChildAt counts from the first laid-out child, so a position matches an adapter
        // position only while the list sits at its top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * Sets the wheel without animation, then presses finish on the same latest dialog, so it must
     * follow the tap that opened that picker.
     */
    private static void wheel(int viewId, int position) throws Exception {
        ((WheelPicker<?>) ShadowDialog.getLatestDialog().findViewById(viewId)).setCurrentPosition(position, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
    }

    @Test
    public void createFromPlusOpensDetail() throws Exception {
        MainActivity main = launch();
        EditDsrActivity edit = plus(main).get();
        StartApp.show("edit_new", edit);
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("Exam");
        ((RecyclerView) edit.findViewById(R.id.classify_rv)).findViewHolderForAdapterPosition(3).itemView.performClick(); // Birthday

        tap(edit.findViewById(R.id.djs_date_rl));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month here is zero-based, so 4 is May; the saved start_date[1] is one-based and
        // reads 5.
        date.updateDate(NEXT_YEAR, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(edit.findViewById(R.id.djs_time_rl));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(edit.findViewById(R.id.djs_repeat_rl));
        DsrScreens.shot("edit_repeat", ShadowDialog.getLatestDialog());
        // Both wheels are stored as position plus one: position 3 here is saved as repeatType 4,
        // and the remind wheel's 3 as remindType 4.
        wheel(R.id.repeat_picker, 3); // every year
        tap(edit.findViewById(R.id.djs_remind_rl));
        wheel(R.id.remind_picker, 3); // the day before

        // A preset head stays locked without the rewarded ad (none loads here); the letter is kept
        tap(edit.findViewById(R.id.djs_pic_rl));
        ChoicePicDialog pics = find(edit.getSupportFragmentManager(), ChoicePicDialog.class);
        DsrScreens.shot("edit_avatar", pics.getDialog());
        GridView grid = pics.getDialog().findViewById(R.id.pic_gv);
        // These clicks leave mipmap_id at -1 in the saved row, as the assertion below checks.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        StartApp.idle(10500);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pics.getDialog().findViewById(R.id.finish).performClick();
        // Turning the switch on pins the new entry. That is why the detail page opens at curr 0
        // and DjsMg.getTopId returns the saved id.
        edit.findViewById(R.id.top_switch).performClick();
        StartApp.show("edit_filled", edit);
        assertEquals("Every year", ((TextView) edit.findViewById(R.id.repeat_tv)).getText().toString());
        assertEquals("The day before", ((TextView) edit.findViewById(R.id.remind_tv)).getText().toString());

        tap(edit.findViewById(R.id.right_tv));
        Intent detail = awaitStart(edit, DetailActivity.class, 15000);
        assertEquals(0, detail.getIntExtra("curr", -1)); // pinned, so the first page
        // A successful save both opens DetailActivity and finishes the editor.
        assertTrue(edit.isFinishing());
        DjsInfo saved = row("Exam");
        assertEquals(NEXT_YEAR, saved.start_date[0]);
        assertEquals(5, saved.start_date[1]);
        assertEquals(17, saved.start_date[2]);
        assertEquals(20, saved.choice_time[0]);
        assertEquals(30, saved.choice_time[1]);
        assertEquals(4, saved.repeatType);
        assertEquals(4, saved.remindType);
        assertEquals(-1, saved.mipmap_id);
        assertEquals(3, saved.classify_id);
        assertEquals(saved.id, DjsMg.getTopId());
        assertTrue(titleOfRow(main, 0).startsWith("Exam"));
    }

    @Test
    public void saveChainForEachAddEventNumber() throws Exception {
        // One earlier add, so the three saves below take the counter from 1 to 4 and walk through
        // the first, second and later prompt branches in turn.
        SharedPreferencesUtil.putInt("ADD_EVENT_NUMBER", 1); // one countdown was added before
        MainActivity main = launch();
        // Calendar inserts land in the DsrScreens.Calendar provider, where events can be read
        // back. The permissions are granted up front so no runtime request stops the save.
        Robolectric.setupContentProvider(DsrScreens.Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);

        // 1: calendar (held), notifications (on), then the floating-window prompt; "Not now" saves
        EditDsrActivity edit = plus(main).get();
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("Dentist");
        tap(edit.findViewById(R.id.right_tv));
        PermissionDialog prompt = find(edit.getSupportFragmentManager(), PermissionDialog.class);
        DsrScreens.shot("edit_permission", prompt.getDialog());
        // The save waits on the prompt: no row exists until a button is pressed.
        assertNull(row("Dentist"));
        prompt.getDialog().findViewById(R.id.no).performClick();
        assertNotNull(awaitStart(edit, DetailActivity.class, 15000));
        // A positive event_id shows the row was linked to the calendar event inserted just before.
        assertTrue(row("Dentist").event_id > 0);
        ContentValues event = DsrScreens.Calendar.events.get(0);
        assertEquals("Dentist", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY", event.getAsString(CalendarContract.Events.RRULE)); // reminded every day

        // 2: the battery-optimisation screen first; the save runs once the user is back
        ActivityController<EditDsrActivity> second = plus(main);
        ((EditText) second.get().findViewById(R.id.djs_title_et)).setText("Gym");
        tap(second.get().findViewById(R.id.right_tv));
        // The second save first sends the user to the battery-optimisation settings and holds the
        // save.
        assertNotNull(started(main, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertNull(row("Gym"));
        // Pausing and resuming stands for coming back from the settings screen, which is what lets
        // the held save run.
        second.pause().resume();
        assertNotNull(awaitStart(second.get(), DetailActivity.class, 5000));
        assertNotNull(row("Gym"));

        // 3 and on: the prompts were shown today, so the save runs at once
        edit = plus(main).get();
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("Trip");
        tap(edit.findViewById(R.id.right_tv));
        // No PermissionDialog is found, so this save skipped every prompt.
        assertNull(find(edit.getSupportFragmentManager(), PermissionDialog.class));
        assertNotNull(awaitStart(edit, DetailActivity.class, 5000));
        // The seeded 1 plus Dentist, Gym and Trip gives 4.
        assertEquals(4, LocalDataMgr.getInstance().Add_Event_Number);

        // On a new day the floating-window prompt is back; turned while shown, it keeps its text
        LocalDataMgr.getInstance().TodayShowFloatPermissionTimes = 0;
        ActivityController<EditDsrActivity> turned = plus(main);
        tap(turned.get().findViewById(R.id.right_tv));
        // recreate rebuilds the activity as a rotation would. The prompt must come back through
        // the fragment manager with its title intact.
        turned.recreate();
        StartApp.idle(300);
        prompt = find(turned.get().getSupportFragmentManager(), PermissionDialog.class);
        assertEquals(main.getString(R.string.floating_window_tittle), ((TextView) prompt.getDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void titleIsCutAtFifteenUnitsAndEmptyIsSomeDay() throws Exception {
        EditDsrActivity edit = plus(launch()).get();
        EditText title = edit.findViewById(R.id.djs_title_et);
        // Sixteen single-unit letters, one over the limit: the last is dropped and a toast is
        // shown.
        title.setText("abcdefghijklmnop"); // 16
        assertEquals("abcdefghijklmno", title.getText().toString());
        assertEquals("The title is too long", toast());
        // Eight CJK characters at 2 units each make 16, so the eighth is cut, leaving 7 (14
        // units).
        title.setText("一二三四五六七八"); // each counts 2: 16
        assertEquals("一二三四五六七", title.getText().toString());
        // The toast count is reset so the next assertion sees only what the 15-unit title shows.
        ShadowToast.reset();
        // 7 × 2 + 1 = 15, exactly the limit, so nothing is cut and no toast appears.
        title.setText("一二三四五六七a"); // 15
        assertEquals("一二三四五六七a", title.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // An empty title still saves, stored under the "Some day" title.
        title.setText("");
        tap(edit.findViewById(R.id.right_tv));
        assertNotNull(awaitStart(edit, DetailActivity.class, 15000));
        assertNotNull(row("Some day"));
    }

    @Test
    public void nonVipGateAtEightCountdowns() throws Exception {
        MainActivity main = launch();
        // Five added rows bring the total to seven, so the "+" below still opens the editor.
        for (int i = 0; i < 5; i++) DsrScreens.addRow("Day " + i, 1, 1, 0);
        plus(main); // 7: the editor opens
        // The eighth row: from here a non-VIP tap on "+" starts no activity.
        DsrScreens.addRow("Day 5", 1, 1, 0);
        dsr(main).findViewById(R.id.add_dsr).performClick();
        StartApp.idle(300);
        // started returns null because the gate showed a toast and Vip2Dialog instead of opening
        // the editor.
        assertNull(started(main, EditDsrActivity.class));
        assertEquals("Free users can keep up to 8 events. Open VIP for more.", toast());
        Vip2Dialog vip = find(main.getSupportFragmentManager(), Vip2Dialog.class);
        DsrScreens.shot("edit_gate_vip2", vip.getDialog());
        vip.dismiss();
        try {
            LocalDataMgr.getInstance().IsVip = true; // the gated branch: a VIP user goes on
            plus(main);
        } finally {
            // Reset in finally so a failed plus does not leave VIP on for later tests sharing the
            // singleton.
            LocalDataMgr.getInstance().IsVip = false;
        }
    }

    @Test
    public void editAsksBeforeLeavingAndSavesWithCalendarEvent() throws Exception {
        MainActivity main = launch();
        Robolectric.setupContentProvider(DsrScreens.Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // The last argument, 41, is the calendar event id that updated is looked up by below.
        DsrScreens.addRow("Exam", 1, 3, 41); // reminded on the day
        StartApp.idle(200);
        assertTrue(titleOfRow(main, 2).startsWith("Exam"));

        EditDsrActivity edit = editFromSwipeMenu(main, 2).get();
        EditText title = edit.findViewById(R.id.djs_title_et);
        assertEquals("Exam", title.getText().toString());
        title.setText("Final exam");
        // Leaving with an unsaved title change raises ExitDialog instead of finishing.
        edit.onBackPressed();
        StartApp.idle(300);
        ExitDialog exit = find(edit.getSupportFragmentManager(), ExitDialog.class);
        DsrScreens.shot("edit_exit", exit.getDialog());
        exit.getDialog().findViewById(R.id.go_on).performClick(); // keep editing
        assertFalse(edit.isFinishing());
        // The back arrow in the title bar asks the same question as the back key.
        tap(edit.findViewById(R.id.left_iv));
        find(edit.getSupportFragmentManager(), ExitDialog.class).getDialog().findViewById(R.id.exit).performClick();
        assertTrue(edit.isFinishing());
        // Leaving without saving finishes with result code 201, and the stored title stays "Exam".
        assertEquals(201, shadowOf(edit).getResultCode());
        assertNotNull(row("Exam"));

        edit = editFromSwipeMenu(main, 2).get();
        ((EditText) edit.findViewById(R.id.djs_title_et)).setText("Final exam");
        tap(edit.findViewById(R.id.djs_remind_rl));
        wheel(R.id.remind_picker, 3); // the day before
        tap(edit.findViewById(R.id.right_tv));
        Intent detail = awaitStart(edit, DetailActivity.class, 15000);
        assertEquals("Event saved", toast());
        // The entry is not pinned, so the detail page does not open at 0 as pinned saves do.
        assertEquals(1, detail.getIntExtra("curr", -1));
        assertEquals(4, row("Final exam").remindType);
        // The calendar event is rewritten with the new reminder, a day (1440 min) ahead
        ContentValues event = DsrScreens.Calendar.updated.get(41L);
        assertEquals("Final exam", event.getAsString(CalendarContract.Events.TITLE));
        List<ContentValues> reminders = DsrScreens.Calendar.reminders;
        // The latest reminder written is 1440 minutes, that is 24 × 60, matching the "day before"
        // choice.
        assertEquals(1440, (int) reminders.get(reminders.size() - 1).getAsInteger(CalendarContract.Reminders.MINUTES));
        // No delete touched an /events path, so the existing event was updated in place rather
        // than removed and inserted again.
        assertTrue(DsrScreens.Calendar.deleted.stream().noneMatch(u -> u.getPath().startsWith("/events")));
    }

    @Test
    public void deleteFromSwipeMenuAndFromEditScreen() throws Exception {
        MainActivity main = launch();
        DsrScreens.addRow("Trip", 1, 1, 0);
        StartApp.idle(200);
        ListView list = dsr(main).findViewById(R.id.djs_list);
        assertTrue(titleOfRow(main, 2).startsWith("Trip"));
        // Menu item 2 deletes at once; the row is gone from djs_tb and the adapter shrinks from 4
        // to 3.
        swipeMenu(list, 2, 2);
        assertNull(row("Trip"));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(titleOfRow(main, 2).startsWith("New Year"));

        EditDsrActivity edit = editFromSwipeMenu(main, 2).get();
        // Deleting from the editor finishes it with result code 202; the list drops the row after
        // the idle.
        tap(edit.findViewById(R.id.delete));
        assertTrue(edit.isFinishing());
        assertEquals(202, shadowOf(edit).getResultCode());
        StartApp.idle(200);
        assertNull(row("New Year"));
        assertEquals(2, list.getAdapter().getCount()); // the pinned entry and the free-VIP row
    }

    @Test
    public void pinToTopFromSwipeMenuDetailAndEditSwitch() throws Exception {
        MainActivity main = launch();
        ListView list = dsr(main).findViewById(R.id.djs_list);
        // Menu item 1 pins row 2, which moves "New Year" to the top of the list.
        swipeMenu(list, 2, 1);
        assertEquals("New Year", DjsMg.getTopInfo().title);
        assertTrue(titleOfRow(main, 0).startsWith("New Year"));

        list.performItemClick(list.getChildAt(2), 2, 2); // "My birthday"
        Intent open = started(main, DetailActivity.class);
        // The clicked row is not the pinned one, so the detail page opens at 1.
        assertEquals(1, open.getIntExtra("curr", -1));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView top = detail.findViewById(R.id.detail_top);
        assertEquals("Pin to top", top.getText().toString());
        // Tapping detail_top pins the shown entry and flips its label to "Pinned", taking the top
        // from "New Year".
        tap(top);
        assertEquals("Pinned", top.getText().toString());
        assertEquals("My birthday", DjsMg.getTopInfo().title);
        assertTrue(titleOfRow(main, 0).startsWith("My birthday"));

        // With "My birthday" pinned, "New Year" is back at row 2.
        EditDsrActivity edit = editFromSwipeMenu(main, 2).get(); // "New Year"
        edit.findViewById(R.id.top_switch).performClick();
        tap(edit.findViewById(R.id.right_tv));
        // Switching pin on in the editor and saving makes it the top entry again, opening the
        // detail at 0.
        assertEquals(0, awaitStart(edit, DetailActivity.class, 15000).getIntExtra("curr", -1));
        assertEquals("New Year", DjsMg.getTopInfo().title);
        assertTrue(titleOfRow(main, 0).startsWith("New Year"));

        // A new pinned entry while the background list is empty
        List<DetailBgBean.DataBean> backgrounds = NetDataMgr.getInstance().getDetailBGBeanList();
        // With the background list set to null, the save still has to pin the new entry. The old
        // list is put back in finally.
        NetDataMgr.getInstance().setDetailBGBeanList(null);
        try {
            edit = plus(main).get();
            ((EditText) edit.findViewById(R.id.djs_title_et)).setText("Trip");
            edit.findViewById(R.id.top_switch).performClick();
            tap(edit.findViewById(R.id.right_tv));
            assertEquals(0, awaitStart(edit, DetailActivity.class, 15000).getIntExtra("curr", -1));
            assertEquals("Trip", DjsMg.getTopInfo().title);
        } finally {
            NetDataMgr.getInstance().setDetailBGBeanList(backgrounds);
        }
    }
}
