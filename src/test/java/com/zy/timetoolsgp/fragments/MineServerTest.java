/*
 * Tests of the Me tab's exchanges with the test server started by StubServerProcess: the guest
 * name and avatar from the login reply, posting feedback from KfActivity, and the agreement links
 * inside KfActivity. Before each test the server is started and ServerBootstrapTest.newProcess
 * resets process state. Screens are reached through launchHome. Waits on network results use
 * until, which polls a condition, while local steps use fixed StartApp.idle pauses. Feedback is
 * verified against the file StubServerProcess.FEEDBACK, which the server appends to.
 */
package com.zy.timetoolsgp.fragments;

import static com.zy.timetoolsgp.util.ServerBootstrapTest.launchHome;
import static com.zy.timetoolsgp.util.ServerBootstrapTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.AgreementActivity;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.ServerBootstrapTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Me tab's server jobs: J34 the guest profile from ApiLogin, J31 feedback in KfActivity and
 * its agreement links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineServerTest {

    @Before
    public void server() throws Exception {
        StubServerProcess.start();
        ServerBootstrapTest.newProcess();
    }

    /**
     * Taps wd on the home screen and idles 1 s so the profile request can answer before the test
     * reads it.
     */
    private static MainActivity meTab() throws Exception {
        MainActivity main = launchHome();
        main.findViewById(R.id.wd).performClick();
        StartApp.idle(1000);
        return main;
    }

    @Test
    public void guestProfileShowsOnMeTab() throws Exception {
        MainActivity main = meTab();

        TextView name = main.findViewById(R.id.user_name);
        assertTrue(name.getText().toString().startsWith("Guest"));
        // The label must equal the username NetDataMgr holds, so it comes from the login reply,
        // not a fixed string.
        assertEquals(NetDataMgr.getInstance().getUserInfoBean().getUsername(), name.getText().toString());
        // the server's grey avatar replaces the app logo
        byte[] png = Files.readAllBytes(new File(StubServerProcess.DATA, "img/avatar.png").toPath());
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        ImageView avatar = main.findViewById(R.id.user_avatar);
        // Only the centre pixel is compared, so the check holds even if the shown bitmap differs
        // in size from the served one, as long as the middle colour matches.
        until(() -> avatar.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == centre(served));
        StartApp.show("me_guest_profile", main);
    }

    private static int centre(Bitmap b) {
        // Integer halves: a 100 x 80 bitmap is sampled at (50, 40).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void feedbackFromMeTabIsStoredAndScreenCloses() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.kf).performClick();
        // Robolectric only records the start, so KfActivity is built from the recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        KfActivity kf = Robolectric.buildActivity(KfActivity.class, started).setup().get();
        EditText suggest = kf.findViewById(R.id.suggest);

        // blank: the server refuses it and its message shows; the screen stays
        suggest.setText("   ");
        kf.findViewById(R.id.post).performClick();
        until(() -> "the question is empty".equals(toast()));
        assertFalse(kf.isFinishing());

        // nanoTime makes the question unique, so the check below cannot match an entry left in the
        // file by an earlier run.
        String question = "The timer did not ring " + System.nanoTime();
        suggest.setText(question);
        ((EditText) kf.findViewById(R.id.contact_info)).setText("ann@example.org");
        StartApp.show("kf_filled", kf);
        StartApp.idle(1000);
        Thread.sleep(700); // the screen drops a second tap within 600 ms of wall-clock time
        kf.findViewById(R.id.post).performClick();
        // until polls because the screen finishes only after the server replies.
        until(kf::isFinishing);

        assertEquals(kf.getString(R.string.fkcg), toast());
        String stored = new String(Files.readAllBytes(StubServerProcess.FEEDBACK.toPath()), StandardCharsets.UTF_8);
        // The fields must appear in this order, with contact right after question, for the
        // substring check to pass.
        assertTrue(stored.contains("\"question\":\"" + question + "\",\"contact\":\"ann@example.org\""));
    }

    @Test
    public void emptyFeedbackIsRefusedAndAgreementLinksOpenTheirTexts() throws Exception {
        KfActivity kf = Robolectric.buildActivity(KfActivity.class).setup().get();
        // The file length before the tap; if it is unchanged afterwards, nothing reached the
        // server.
        long stored = StubServerProcess.FEEDBACK.length();
        kf.findViewById(R.id.post).performClick();
        StartApp.idle(500);
        // The app's own prompt for an empty question, shown without a server request.
        assertEquals("请先填写您遇到的问题", toast());
        assertEquals(stored, StubServerProcess.FEEDBACK.length());
        assertFalse(kf.isFinishing());

        TextView agreement = kf.findViewById(R.id.agreement_tv);
        // Each entry gives the character offset of the link in the agreement text, then the names
        // of its title string and its content string.
        String[][] links = {{"0", "fwsyxy", "syxy"}, {"7", "ysbhzc", "ysbh"}};
        for (String[] link : links) {
            int at = Integer.parseInt(link[0]);
            ((Spanned) agreement.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(agreement);
            Intent opened = shadowOf(kf).getNextStartedActivity();
            AgreementActivity text = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get();
            assertEquals(kf.getString(string(link[1])), ((TextView) text.findViewById(R.id.title_tv)).getText().toString());
            assertEquals(kf.getString(string(link[2])), ((TextView) text.findViewById(R.id.agreement_content_tv)).getText().toString());
            StartApp.show("agreement_" + link[1], text);
        }
        StartApp.show("kf_empty", kf);
    }

    /**
     * getIdentifier returns 0 for an unknown name, which makes getString throw
     * Resources.NotFoundException.
     */
    private static int string(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "string", "com.zy.timetoolsgp");
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
