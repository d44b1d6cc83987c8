package com.zy.timetoolsgp.widgets;

import static com.zy.timetoolsgp.widgets.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.TomatoActivity;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.dialogs.AddNewBacklogDialog;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.services.WidgetTmtListService;
import com.zy.timetoolsgp.services.WidgetTodoListService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J38: tomato widgets 2x2 and 4x4, to-do widget 4x4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmtTodoWidgetTest {

    /**
     * Runs once, before either test, so the stub server is already up when the app is first
     * launched.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.start();
    }

    /** The 2x2 shows the first clock; a 4x4 row edits its clock, its ring starts it, "+" adds one. */
    @Test
    public void tomatoWidgetsStartEditAndAdd() throws Exception {
        // Launches the app from its launcher entry. open() also empties the queue of started
        // activities, so every later tapped() sees only starts caused by this test.
        open(launcher());
        // Row positions map to list indexes here: row i of the 4x4 and the link's curr=i both
        // refer to clocks.get(i). The list needs at least three clocks, because row 2 is tapped
        // below.
        List<TomatoClockBean> clocks = TomatoMgr.getInstance().getTomatoClockBeans();
        // Each placed widget gets an id from the shadow AppWidgetManager. view(id) uses that id to
        // fetch the widget's current views.
        int small = place(TmtWidget2x2.class, R.layout.widget_tmt_2x2_layout);
        int big = place(TmtWidget4x4.class, R.layout.widget_tmt_4x4_layout);
        // Runs one refresh tick so that both widgets show current data instead of only what their
        // layouts set.
        redraw();

        assertEquals(clocks.get(0).getName(), ((TextView) view(small).findViewById(R.id.tittle_tv)).getText().toString());
        view(small).findViewById(R.id.rootFl).performClick();
        // curr is the clock's index, so the 2x2, which shows clock 0, starts clock 0.
        assertEquals("widget://tmt?action=start_tmt&curr=0", tapped().getDataString());

        // The list is 4000 px tall (see WidgetHost.fill), so every clock gets a child view. That
        // is what makes the child count equal the number of clocks.
        ListView list = fill(view(big), R.id.tomato_lv, Robolectric.buildService(WidgetTmtListService.class).create().get());
        assertEquals(clocks.size(), list.getChildCount());
        assertEquals(clocks.get(1).getName(), ((TextView) list.getChildAt(1).findViewById(R.id.tittle_tv)).getText().toString());
        // Tapping row 2 gives curr=2: the row's position becomes the index in the link.
        tapRow(list, 2);
        assertEquals("widget://tmt?action=edit_tmt&curr=2", tapped().getDataString());
        view(big).findViewById(R.id.add_iv).performClick();
        assertEquals("widget://tmt?action=add_tmt", tapped().getDataString());

        // Pressing the ring on row 1 gives a link. Opening that link makes MainActivity start
        // TomatoActivity for clock 1. started() skips any other activity started on the way.
        list.getChildAt(1).findViewById(R.id.round_iv).performClick();
        open(tapped());
        Intent start = started(TomatoActivity.class);
        assertEquals(clocks.get(1).getName(), ((TomatoClockBean) start.getSerializableExtra("bean")).getName());
        // The binder has to be registered before TomatoActivity is built, so that the service it
        // binds is a real TomatoBgmService.
        serveBgm();
        // The activity is built from the very intent MainActivity sent. Its title therefore shows
        // the clock carried in the "bean" extra.
        TomatoActivity clock = Robolectric.buildActivity(TomatoActivity.class, start).setup().get();
        assertEquals(clocks.get(1).getName(), ((TextView) clock.findViewById(R.id.tittle_tv)).getText().toString());
    }

    /** A row's circle marks that to-do done through the broadcast; "+" opens the new to-do dialog. */
    @Test
    public void todoWidgetMarksDoneAndAdds() throws Exception {
        open(launcher());
        int widget = place(ToDoWidget4x4.class, R.layout.widget_todo_4x4_layout);
        redraw();
        // The service is kept so that the same service can fill the list again after the redraw
        // below.
        WidgetTodoListService service = Robolectric.buildService(WidgetTodoListService.class).create().get();
        ListView list = fill(view(widget), R.id.backlog_lv, service);
        // The title is remembered because the row is later found by its text, not by its position.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.backlog_tittle_tv)).getText().toString();
        tapRow(list, 0);
        StartApp.idle(300);
        assertEquals("widget://todo?action=show_todo&curr=0", tapped().getDataString());

        // The circle goes through a broadcast, not a link. That is why nothing is read from
        // tapped() here, and why the result is checked in storage and in the redrawn row.
        list.getChildAt(0).findViewById(R.id.backlog_finish_state_iv).performClick();
        StartApp.idle(300);
        // Done, and so stored: a reload finds it among the finished ones
        BacklogMgr.getInstance().init();
        assertTrue(BacklogMgr.getInstance().getFinishedBacklogBeans().stream().anyMatch(b -> b.getName().equals(first)));
        // The rows built earlier hold old data. The redraw and a fresh fill, with a new factory
        // that calls onDataSetChanged, are what show the new state.
        redraw();
        list = fill(view(widget), R.id.backlog_lv, service);
        View row = null;
        // The finished to-do may no longer be in row 0, so every row is searched by title. If none
        // matches, row stays null and the check below fails with a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (first.equals(((TextView) list.getChildAt(i).findViewById(R.id.backlog_tittle_tv)).getText().toString())) row = list.getChildAt(i);
        }
        // getCreatedFromResId gives the resource the row's drawable was loaded from. The test
        // expects icon_circle_select for a finished to-do.
        assertEquals(R.mipmap.icon_circle_select,
                shadowOf(((ImageView) row.findViewById(R.id.backlog_finish_state_iv)).getDrawable()).getCreatedFromResId());

        view(widget).findViewById(R.id.add_iv).performClick();
        // The "+" link goes through SplashActivity to MainActivity. There the new-to-do dialog is
        // a fragment, so it is looked for among the fragments.
        MainActivity main = open(tapped());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddNewBacklogDialog));
    }
}
