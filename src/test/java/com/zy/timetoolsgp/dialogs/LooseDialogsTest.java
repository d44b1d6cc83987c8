/*
 * Opens each dialog on a WidgetActivity host through the UiSteps helpers and drives it with
 * simulated touches, taps and ratings. It then checks what the dialog reports back: callbacks, the
 * stored agreement flag, started intents, toasts, and whether the fragment is still added.
 * StartApp.idle follows each action so posted work and dismissal finish before anything is
 * asserted. A lone lastStarted call before an action drains any earlier started intent, so the
 * next call returns only what that action launched.
 */
package com.zy.timetoolsgp.dialogs;

import static com.zy.timetoolsgp.UiSteps.lastStarted;
import static com.zy.timetoolsgp.UiSteps.open;
import static com.zy.timetoolsgp.UiSteps.rate;
import static com.zy.timetoolsgp.UiSteps.tap;
import static com.zy.timetoolsgp.UiSteps.toast;
import static com.zy.timetoolsgp.UiSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.UiSteps;
import com.zy.timetoolsgp.activitys.AgreementActivity;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.WidgetActivity;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.views.HourPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J35: the dialogs nothing in the app opens, each started on a page and doing its own job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LooseDialogsTest {
    private WidgetActivity host;

    @Before
    public void page() {
        host = Robolectric.buildActivity(WidgetActivity.class).setup().get();
    }

    /** Touches the middle of a phrase of the text view, as a finger on a link. */
    private static void touchPhrase(TextView view, String phrase) {
        // Aims at the phrase's middle character: its start index plus half its length, so a
        // 10-character phrase found at index 40 gives offset 45. If the phrase is absent, indexOf
        // gives -1 and the touch lands near the start of the text.
        int at = view.getText().toString().indexOf(phrase) + phrase.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Converts the text offset to view coordinates. Layout coordinates start inside the
        // padding, so x is the glyph's horizontal position plus the total left padding, and y is
        // the middle of its line plus the total top padding.
        touch(view, view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at),
                view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    @Test
    public void agreementLinksAndAgree() throws Exception {
        List<String> agreed = new ArrayList<>();
        AgreementDialog dialog = new AgreementDialog();
        dialog.setOnAgreeCallBack(() -> agreed.add("agree"));
        View content = open("agreement", host, dialog).getDialog().findViewById(R.id.iknow_tv).getRootView();
        TextView text = content.findViewById(R.id.content_tv);
        // Pairs each link title with the type extra its started page must carry: the first title
        // opens type 2, the second type 1.
        int[] types = {2, 1};
        int[] titles = {R.string.fwsyxy, R.string.ysbhzc};
        for (int i = 0; i < 2; i++) {
            // Drains whatever was started before, so the intent read after the touch comes from
            // this link alone.
            lastStarted();
            touchPhrase(text, host.getString(titles[i]));
            Intent link = lastStarted();
            assertEquals(types[i], link.getIntExtra("type", 0));
            AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, link).setup().get();
            StartApp.show("agreement_" + types[i], page);
            assertEquals(host.getString(titles[i]), ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        }
        // The flag must start false so that the true read after the tap proves the agree button
        // wrote it.
        assertFalse(SharedPreferencesUtil.getBoolean("HAD_READ_AGREEMENT", false));
        tap(content.findViewById(R.id.iknow_tv));
        // Waits out the dialog's dismissal before the flag, the callback and isAdded are checked.
        StartApp.idle(300);
        assertTrue(SharedPreferencesUtil.getBoolean("HAD_READ_AGREEMENT", false));
        assertEquals(Collections.singletonList("agree"), agreed);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void rewardRatingGoesToFeedbackOrTheStore() throws Exception {
        RewardDialog low = open("reward", host, RewardDialog.newInstance("Thanks for watching"));
        lastStarted();
        // Three stars takes the low path: after the wait, a thanks toast and the feedback page are
        // expected, not the store.
        rate(low.getDialog().findViewById(R.id.ratingBar), 3);
        // 1100 ms covers the dialog's delayed reaction to the rating; with a shorter wait the
        // toast and started intent would be read before they exist.
        StartApp.idle(1100);
        assertEquals(host.getString(R.string.thanks_for_comment), toast());
        assertEquals(KfActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertFalse(low.isAdded());

        RewardDialog high = open("reward_5", host, RewardDialog.newInstance("Thanks for watching"));
        rate(high.getDialog().findViewById(R.id.ratingBar), 5);
        StartApp.idle(1100);
        // Five stars must instead start an intent whose data is the store details URI for the
        // app's own package.
        assertEquals("market://details?id=com.zy.timetoolsgp", lastStarted().getDataString());
    }

    @Test
    public void shareChoiceReportsTheChannel() throws Exception {
        List<Integer> channels = new ArrayList<>();
        ShareChoiceDialog all = new ShareChoiceDialog(true);
        all.resultDate(channels::add);
        View sheet = open("share_choice", host, all).getDialog().findViewById(R.id.close).getRootView();
        // This share button must report channel 3 through the resultDate callback and dismiss the
        // sheet.
        tap(sheet.findViewById(R.id.share_qq));
        StartApp.idle(300);
        assertEquals(Collections.singletonList(3), channels);
        assertFalse(all.isAdded());

        ShareChoiceDialog noSave = new ShareChoiceDialog(false);
        noSave.resultDate(channels::add);
        sheet = open("share_choice_no_save", host, noSave).getDialog().findViewById(R.id.close).getRootView();
        // Built with false, the sheet hides its save option entirely (GONE, not INVISIBLE).
        assertEquals(View.GONE, sheet.findViewById(R.id.save).getVisibility());
        tap(sheet.findViewById(R.id.close));
        StartApp.idle(300);
        // Close reports no channel, so the list still holds only the first one.
        assertEquals(1, channels.size());
        assertFalse(noSave.isAdded());

        // Turned while shown, the page gets the sheet back as it was
        ActivityController<WidgetActivity> turned = Robolectric.buildActivity(WidgetActivity.class).setup();
        // Shown straight on a second page, with no callback set, so only the restore path is
        // exercised.
        new ShareChoiceDialog(false).show(turned.get().getSupportFragmentManager());
        StartApp.idle(300);
        // recreate destroys and rebuilds the activity, and the fragment manager brings the dialog
        // back. The save option must still be hidden, so the false flag has to survive that
        // restore.
        turned.recreate();
        StartApp.idle(300);
        sheet = UiSteps.showing(turned.get(), ShareChoiceDialog.class).getDialog().findViewById(R.id.close).getRootView();
        assertEquals(View.GONE, sheet.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void choiceTimeReportsThePickedTime() throws Exception {
        List<Integer> picked = new ArrayList<>();
        ChoiceTimeDialog dialog = new ChoiceTimeDialog();
        // Presets 9:30, so the hour wheel must open at position 9 and the minute must come back as
        // 30.
        dialog.setTime(9, 30);
        dialog.resultTime((hour, min) -> picked.addAll(Arrays.asList(hour, min)));
        View sheet = open("choice_time", host, dialog).getDialog().findViewById(R.id.finish).getRootView();
        StartApp.idle(1000);
        UiSteps.picture("choice_time", dialog.getDialog());
        HourPicker hours = sheet.findViewById(R.id.hour_picker);
        assertEquals(9, hours.getCurrentPosition());
        // a tap on the lowest hour shown turns the wheel to it
        touch(hours, hours.getWidth() / 2f, hours.getHeight() - 2);
        // A touch 2 px above the wheel's bottom edge hits the lowest hour shown. 1500 ms lets the
        // resulting scroll settle before the position is read.
        StartApp.idle(1500);
        // The hour is read back rather than hard-coded, because which hour sits at the bottom
        // depends on how many the wheel shows.
        int hour = hours.getCurrentPosition();
        assertTrue(String.valueOf(hour), hour > 9);
        tap(sheet.findViewById(R.id.finish));
        StartApp.idle(300);
        // Finish must report the settled hour together with the untouched preset minute.
        assertEquals(Arrays.asList(hour, 30), picked);
        assertFalse(dialog.isAdded());

        ChoiceTimeDialog cancelled = new ChoiceTimeDialog();
        // Cancel must not call resultTime, so the list keeps only the two values from the first
        // dialog.
        cancelled.resultTime((hour2, min) -> picked.add(-1));
        tap(open("choice_time_cancel", host, cancelled).getDialog().findViewById(R.id.cancel));
        StartApp.idle(300);
        assertEquals(2, picked.size());

        // A time in the midnight hour is shown and reported as it was set
        ChoiceTimeDialog midnight = new ChoiceTimeDialog();
        // Hour 0 is the edge case here: it must be reported as 0, so the list ends hour, 30, 0,
        // 30.
        midnight.setTime(0, 30);
        midnight.resultTime((hour2, min) -> picked.addAll(Arrays.asList(hour2, min)));
        tap(open("choice_time_midnight", host, midnight).getDialog().findViewById(R.id.finish));
        StartApp.idle(300);
        assertEquals(Arrays.asList(hour, 30, 0, 30), picked);
    }
}
