package com.zy.timetoolsgp.widgets;

import static com.zy.timetoolsgp.widgets.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.zy.timetoolsgp.ClockTabSupport;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.DetailActivity;
import com.zy.timetoolsgp.activitys.EditBacklogActivity;
import com.zy.timetoolsgp.activitys.EditDsrActivity;
import com.zy.timetoolsgp.activitys.EditTomatoActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.activitys.TimerActivity;
import com.zy.timetoolsgp.activitys.TomatoActivity;
import com.zy.timetoolsgp.activitys.Widget2x2DsrChoiceActivity;
import com.zy.timetoolsgp.activitys.Widget2x2DsrStyleActivity;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.dialogs.AddNewBacklogDialog;
import com.zy.timetoolsgp.dialogs.AddNewClockDialog;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** J4: each widget:// link that reaches SplashActivity opens its screen on its tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetLinkTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before the app is first launched.
        StubServerProcess.start();
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        open(launcher());
        // The widget id is needed for the choice_2x2_dsr and set_2x2_dsr links below.
        int widget = place(DsrWidget2x2New.class, R.layout.widget_dsr_2x2_new_layout);
        // Gives the widget the widget_2x2_type_2 template. The set_2x2_dsr check at the end
        // expects that layout id back.
        WidgetModelBean styled = new WidgetModelBean(R.layout.widget_2x2_type_2, Color.parseColor("#71594F"), Color.parseColor("#EEE2DD"), R.mipmap.widget_2x2_type_2);
        styled.setWidget_id(widget);
        // Needs at least one entry in DjsMg's list.
        styled.setInfo(DjsMg.getAllDjsList().get(0));
        // Stores the styled bean for this widget. The style screen's widget_info extra is expected
        // to carry it.
        WidgetMgr.getInstance().refreshWidget2x2Bean(styled);
        // Registered before the start_tmt link builds TomatoActivity, which binds the bgm service.
        serveBgm();
        TomatoClockBean clock = TomatoMgr.getInstance().getTomatoClockBeans().get(1);
        BacklogBean todo = BacklogMgr.getInstance().getRankBacklogBeans().get(0);

        // Dialog classes are fragments: link() only checks that the dialog is present and returns
        // null.
        link("tmt?action=add_tmt", R.id.jsq, AddNewClockDialog.class);
        assertEquals(clock.getName(), ((TomatoClockBean) link("tmt?action=start_tmt&curr=1", R.id.jsq, TomatoActivity.class).getSerializableExtra("bean")).getName());
        assertEquals(clock.getName(), ((TomatoClockBean) link("tmt?action=edit_tmt&curr=1", R.id.jsq, EditTomatoActivity.class).getSerializableExtra("bean")).getName());
        // The default false means the check fails when the extra is missing.
        assertTrue(link("tmt?action=show_timer", R.id.jsq, TimerActivity.class).getBooleanExtra("time_is_up", false));
        link("todo?action=add_todo", R.id.db, AddNewBacklogDialog.class);
        assertEquals(todo.getName(), ((BacklogBean) link("todo?action=edit_todo&curr=0", R.id.db, EditBacklogActivity.class).getSerializableExtra("bean")).getName());
        // The default -1 makes a missing extra fail: curr has to come through as 1.
        assertEquals(1, link("dsr?action=show_dsr&curr=1", R.id.dsr, DetailActivity.class).getIntExtra("curr", -1));
        link("dsr?action=add_dsr", R.id.dsr, EditDsrActivity.class);
        // widget_id has to round-trip from the link into the choice screen's extras. The default 0
        // makes a missing extra fail.
        assertEquals(widget, link("dsr?action=choice_2x2_dsr&widget_id=" + widget, R.id.dsr, Widget2x2DsrChoiceActivity.class).getIntExtra("widget_id", 0));
        Intent style = link("dsr?action=set_2x2_dsr&widget_id=" + widget, R.id.dsr, Widget2x2DsrStyleActivity.class);
        assertEquals(R.layout.widget_2x2_type_2, ((WidgetModelBean) style.getSerializableExtra("widget_info")).getXml_id());
    }

    /**
     * J4 with J38, J40: links and a notification's tap reach the one home screen, so a clock added
     * from the widget is stored once and a push message is notified once.
     */
    @Test
    public void linksReachTheOneHomeScreen() throws Exception {
        ClockTabSupport.freshEventBus();
        MainActivity main = open(launcher());
        // A second MainActivity here would fail assertSame. open only reuses the instance when the
        // launch mode is singleTask.
        assertSame(main, open(tap("tmt?action=add_tmt")));
        // The latest dialog is the add-clock dialog just opened by the link.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.tittle_et)).setText("Stretch");
        add.findViewById(R.id.add_btn).performClick();
        StartApp.idle(300);
        // Another link is opened after saving. The stored clocks are then reloaded with init(), so
        // the count reflects storage and not memory. A count of 2 would mean the clock was saved
        // twice.
        assertSame(main, open(tap("dsr?action=show_dsr&curr=0")));
        TomatoMgr.getInstance().init();
        assertEquals(1, TomatoMgr.getInstance().getTomatoClockBeans().stream().filter(c -> c.getName().equals("Stretch")).count());

        // A notification tap is imitated: no data, NEW_TASK and a channel_id extra.
        Intent notificationTap = new Intent(app(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("channel_id", 7);
        assertSame(main, open(notificationTap));
        Map<String, String> push = new HashMap<>();
        push.put("tittle", "Sale");
        push.put("body", "Half price today");
        // The message is posted after the notification tap reached the same home screen. It must
        // produce exactly one notification with its "tittle" as the title.
        EventBus.getDefault().post(new MessageEvent(900, push));
        StartApp.idle(300);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are counted by their title extra. A second receiver of the post would give
        // 2.
        assertEquals(1, shadowOf(nm).getAllNotifications().stream().filter(n -> "Sale".equals(n.extras.getString(Notification.EXTRA_TITLE))).count());
    }

    private static Intent tap(String path) {
        return new Intent(app(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("widget://" + path));
    }

    /**
     * Delivers widget://PATH to SplashActivity as a widget tap does, checks the tab MainActivity
     * shows and the screen it opens (an activity, which is started, or a dialog); returns the
     * activity's intent.
     */
    private static Intent link(String path, int tab, Class<?> screen) throws Exception {
        MainActivity main = open(tap(path));
        // The path is the assertion message, so a failure names the link that failed.
        assertTrue(path, ((RadioButton) main.findViewById(tab)).isChecked());
        if (Fragment.class.isAssignableFrom(screen)) {
            assertTrue(path, main.getSupportFragmentManager().getFragments().stream().anyMatch(screen::isInstance));
            return null;
        }
        // Takes the queued intents up to this screen's intent. null means MainActivity never
        // started the screen.
        Intent opened = started(screen);
        assertNotNull(path, opened);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, opened).setup().get();
        StartApp.idle(300);
        // Runs of non-word characters become "_", so "tmt?action=start_tmt&curr=1" gives the name
        // "link_tmt_action_start_tmt_curr_1".
        StartApp.show("link_" + path.replaceAll("\\W+", "_"), activity);
        return opened;
    }
}
