/*
 * Robolectric tests that drive the countdown tab of MainActivity through its list mode, its pager
 * mode and the drawer's category filter. Each test begins from DsrScreens.freshInstall and starts
 * the app with launch. It then finds the DsrFragment's view with dsr, taps views, and lets the
 * main looper run with StartApp.idle before each check. Some tests post MessageEvent codes on the
 * default EventBus to push ticks and data changes. LocalDataMgr and the bus are process-wide, so
 * each post must be followed by an idle before the screen reflects it.
 */
package com.zy.timetoolsgp.fragments;

import static com.zy.timetoolsgp.fragments.DsrScreens.dsr;
import static com.zy.timetoolsgp.fragments.DsrScreens.launch;
import static com.zy.timetoolsgp.fragments.DsrScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.MonthVipActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.adapters.DjsListAdapter;
import com.zy.timetoolsgp.manager.LocalDataMgr;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** J7 list and pager modes of the countdown tab, J8 the drawer's category filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DsrFragmentTest {

    /**
     * Runs before every test, so each test starts with an empty database and without the toast or
     * file-provider roots cached by the test before.
     */
    @Before
    public void freshInstall() throws Exception {
        DsrScreens.freshInstall();
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the row has
     * no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listAndPagerModeKeptAcrossRestart() throws Exception {
        // This test launches twice in one process; the second launch must find the display mode
        // the first one left.
        MainActivity main = launch();
        View tab = dsr(main);
        ListView list = tab.findViewById(R.id.djs_list);
        // The list: the pinned entry, the free-VIP row of a non-VIP user, then the other entry
        assertEquals(3, list.getAdapter().getCount());
        // getChildAt counts visible children, so these indices match adapter positions only while
        // the list is not scrolled.
        assertTrue(text(list.getChildAt(0), R.id.title_tv).startsWith("My birthday"));
        assertTrue(text(list.getChildAt(2), R.id.title_tv).startsWith("New Year"));
        // Redrawing the last row leaves the top entry in its place
        DjsListAdapter adapter = (DjsListAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        // The last row is redrawn with its own item, so only the item's position can change, and
        // that is what the next check reads.
        adapter.refreshItem(2, adapter.getItem(2));
        assertTrue(adapter.getItem(0).title.startsWith("My birthday"));
        EventBus.getDefault().post(new MessageEvent(9999)); // the 1 s tick counts the free time down
        // The posted event is handled on the main looper, so the row shows the new time only after
        // this idle.
        StartApp.idle(200);
        // The regex accepts 00:30:00 when the tick lands within the first second, and 00:29:ss
        // after that.
        assertTrue(text(list.getChildAt(1), R.id.free_time).matches("00:(29:\\d\\d|30:00)")); // of the free half hour
        StartApp.show("dsr_list", main);
        list.getChildAt(1).findViewById(R.id.root_view).performClick();
        // started drops every intent started before MonthVipActivity's; getIntExtra gives 0 when
        // show_type is missing, which fails the check.
        assertEquals(2, started(main, MonthVipActivity.class).getIntExtra("show_type", 0));

        // Once the free half hour is over the row offers the year subscription
        LocalDataMgr.getInstance().StartPlayTime -= 31 * 60 * 1000;
        // A fresh tick is needed because the row only redraws on a tick, not when StartPlayTime
        // changes.
        EventBus.getDefault().post(new MessageEvent(9999));
        StartApp.idle(200);
        StartApp.show("dsr_list_upsell", main);
        list.getChildAt(1).findViewById(R.id.root_view).performClick();
        assertNotNull(started(main, YearVipActivity.class));

        // R.id.model switches between the list and the pager; the 300 ms idle lets the switch
        // finish before visibility is read.
        tab.findViewById(R.id.model).performClick();
        StartApp.idle(300);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vp_model).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.list_model).getVisibility());
        // The pager reports two pages while the list had three rows, so the free-VIP row is not a
        // page.
        assertEquals("1/2", ((TextView) tab.findViewById(R.id.indicator)).getText().toString());
        StartApp.show("dsr_pager", main);

        // A new start keeps the pager; the toggle brings the list back
        main = launch();
        tab = dsr(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vp_model).getVisibility());
        tab.findViewById(R.id.model).performClick();
        StartApp.idle(300);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.list_model).getVisibility());
        // After toggling back to the list, the stored mode value must be 1.
        assertEquals(1, (int) LocalDataMgr.getInstance().getDsr_Show_Model().getValue());
    }

    /** J2: a home screen a widget link opens on the clock tab, then closed by the system. */
    @Test
    public void tabNotShownYetAndClosedHomeScreen() throws Exception {
        // This test skips launch and the splash screen, so LocalDataMgr is initialised here by
        // hand.
        LocalDataMgr.getInstance().init();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("widget://tmt"))).setup();
        StartApp.idle(300);
        // Data changes reach the countdown tab before it was ever shown
        EventBus.getDefault().post(new MessageEvent(10));
        EventBus.getDefault().post(new MessageEvent(700));
        // Any handler failure that EventBus logs at ERROR level under its tag fails this loop,
        // with the log text as the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
        // Once closed, the list of its one shown tab polls for ads no more (other tests' may)
        int polls = adPolls();
        home.pause().stop().destroy();
        // 1.5 s of idling lets the destroyed screen's pending messages run out or be removed.
        StartApp.idle(1500);
        assertEquals(polls - 1, adPolls());
    }

    /** The ad polls of list adapters waiting on the main thread. */
    private static int adPolls() {
        // Looper.dump writes the main queue's pending messages as text, one line each into the
        // list.
        List<String> queue = new ArrayList<>();
        Looper.getMainLooper().dump(queue::add, "");
        // Each queue line naming AdEasyLvAdapter counts as one pending poll; this relies on the
        // dump text naming the callback's class.
        return (int) queue.stream().filter(line -> line.contains("AdEasyLvAdapter")).count();
    }

    /** J7 with a large system font: the pinned entry's count shrinks until it fits one line. */
    @Test
    @Config(fontScale = 2f)
    public void pinnedCountFitsOneLineAtLargeFont() throws Exception {
        MainActivity main = launch();
        // Child 0 is the pinned entry, read under the 2x font scale from the @Config above.
        TextView count = ((ListView) dsr(main).findViewById(R.id.djs_list)).getChildAt(0).findViewById(R.id.time_tv);
        // Shrinking takes layout passes, so the line count is read only after 500 ms of idling.
        StartApp.idle(500);
        assertEquals(1, count.getLineCount());
    }

    @Test
    public void drawerFiltersByCategory() throws Exception {
        MainActivity main = launch();
        // Classify id 2, remind type 1 and no calendar event; addRow reloads DjsMg, and the idle
        // lets the tab redraw.
        DsrScreens.addRow("Wedding", 2, 1, 0); // kept in Anniversary
        StartApp.idle(200);
        View tab = dsr(main);
        // left_iv opens the drawer; the category list classify_rv belongs to the activity, not the
        // tab.
        tab.findViewById(R.id.left_iv).performClick();
        StartApp.idle(300);
        RecyclerView drawer = main.findViewById(R.id.classify_rv);
        // All (3), Life (2), Anniversary (1), Birthday, Work
        assertEquals("Anniversary", text(drawer.getChildAt(2), R.id.classify_name));
        // The count comes from the Wedding row added above, the only entry in Anniversary.
        assertEquals("1", text(drawer.getChildAt(2), R.id.classify_event_number));
        StartApp.show("dsr_drawer", main);
        // Clicking the third drawer row filters the tab to Anniversary.
        drawer.getChildAt(2).performClick();
        StartApp.idle(300);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false); // its slide ends
        assertEquals("Countdown · Anniversary", ((TextView) tab.findViewById(R.id.tittle_tv)).getText().toString());
        ListView list = tab.findViewById(R.id.djs_list);
        assertEquals(2, list.getAdapter().getCount()); // the entry and the free-VIP row
        assertTrue(text(list.getChildAt(0), R.id.title_tv).startsWith("Wedding"));
        StartApp.show("dsr_filtered", main);

        tab.findViewById(R.id.left_iv).performClick();
        StartApp.idle(300);
        // Drawer row 0 is All, which clears the filter.
        drawer.getChildAt(0).performClick();
        StartApp.idle(300);
        assertEquals("Countdown", ((TextView) tab.findViewById(R.id.tittle_tv)).getText().toString());
        // Two seeded entries plus Wedding make 3, plus the free-VIP row, giving 4.
        assertEquals(4, list.getAdapter().getCount());
    }
}
