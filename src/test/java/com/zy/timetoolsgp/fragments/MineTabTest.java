/*
 * Tests of the Me tab's share, rate and widget-instructions actions, and of the rate prompt
 * PfDialog shown on launch, all built on UiSteps helpers. The server starts once per class, and
 * both API_HOST and CDN_HOST point at it. lastStarted is called and its result thrown away before
 * each tap, so an intent started earlier is not mistaken for the tap's. The rate-prompt test moves
 * the stored first_into_date back to make a later launch look like a later day.
 */
package com.zy.timetoolsgp.fragments;

import static com.zy.timetoolsgp.UiSteps.home;
import static com.zy.timetoolsgp.UiSteps.lastStarted;
import static com.zy.timetoolsgp.UiSteps.rate;
import static com.zy.timetoolsgp.UiSteps.showing;
import static com.zy.timetoolsgp.UiSteps.tap;
import static com.zy.timetoolsgp.UiSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.UiSteps;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.WidgetActivity;
import com.zy.timetoolsgp.dialogs.PfDialog;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J29 share the app, J30 rate it, J33 the widget instructions (Me tab) and J5 the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineTabTest {
    /**
     * The exact text the share intent must carry; assertEquals needs a full match.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.zy.timetoolsgp";

    @BeforeClass
    public static void server() throws Exception {
        // Chained assignment: both hosts get the address that start returns.
        NetWorkUtils.API_HOST = NetWorkUtils.CDN_HOST = StubServerProcess.start();
    }

    private static View meTab(MainActivity main) throws Exception {
        return UiSteps.tab(main, R.id.wd, MineFragment.class);
    }

    @Test
    public void shareTheApp() throws Exception {
        MainActivity main = home();
        View me = meTab(main);
        StartApp.show("me_tab", main);
        lastStarted();
        tap(me.findViewById(R.id.share));
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateTheApp() throws Exception {
        View me = meTab(home());
        lastStarted();
        tap(me.findViewById(R.id.good_comment));
        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zy.timetoolsgp", store.getDataString());
    }

    @Test
    public void widgetInstructions() throws Exception {
        View me = meTab(home());
        lastStarted();
        tap(me.findViewById(R.id.widget));
        Intent open = lastStarted();
        assertEquals(WidgetActivity.class.getName(), open.getComponent().getClassName());
        WidgetActivity page = Robolectric.buildActivity(WidgetActivity.class, open).setup().get();
        StartApp.show("widget_instructions", page);
        assertEquals(page.getString(R.string.widget_instructions), ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        tap(page.findViewById(R.id.left_iv));
        // The back button left_iv must finish the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void ratePromptOnALaterDayOnceLowRatingToFeedback() throws Exception {
        // The first day only keeps the date, a second launch that day shows nothing
        assertNull(showing(home(), PfDialog.class));
        long firstDay = SharedPreferencesUtil.getLong("first_into_date", 0);
        assertTrue(firstDay > 0);
        assertNull(showing(home(), PfDialog.class));

        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, two days back, so the next launch counts as a
        // later day.
        SharedPreferencesUtil.putLong("first_into_date", firstDay - 2 * 24 * 3600 * 1000L);
        MainActivity main = home();
        PfDialog prompt = showing(main, PfDialog.class);
        assertNotNull(prompt);
        UiSteps.picture("rate_prompt", prompt.getDialog());
        lastStarted();
        rate(prompt.getDialog().findViewById(R.id.ratingBar), 2);
        // 1.1 s of idling before the toast and the started screen are read.
        StartApp.idle(1100);
        assertEquals(main.getString(R.string.thanks_for_comment), toast());
        // A rating of 2 leads to KfActivity rather than the store.
        assertEquals(KfActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertFalse(prompt.isAdded());

        // After one answer the prompt never returns, even though first_into_date still lies two
        // days back.
        assertNull(showing(home(), PfDialog.class));
    }

    @Test
    public void ratePromptHighRatingOpensTheStorePage() throws Exception {
        MainActivity main = home();
        // The dialog is opened directly instead of waiting for the date rule.
        PfDialog prompt = UiSteps.open("rate_prompt_4", main, PfDialog.newInstance());
        lastStarted();
        rate(prompt.getDialog().findViewById(R.id.ratingBar), 4);
        StartApp.idle(1100);
        // A rating of 4 opens the store page by the market scheme.
        assertEquals("market://details?id=com.zy.timetoolsgp", lastStarted().getDataString());
        assertFalse(prompt.isAdded());
    }
}
