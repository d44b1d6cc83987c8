/*
 * Tests phone login against the stub server, plus the two guide pages. The class points API_HOST
 * and CDN_HOST at the server. Each login test fetches an API token, enters a phone, asks for a
 * code, reads the code the server issued through StubServerProcess.verifyCode, and logs in. It
 * then watches NetDataMgr's user info. Server answers arrive off the main thread, so await keeps
 * idling the main looper until a condition holds or 10 s pass. The last test walks both guide
 * pages to MainActivity and checks that the closed page's animation stops.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.UiSteps.lastStarted;
import static com.zy.timetoolsgp.UiSteps.tap;
import static com.zy.timetoolsgp.UiSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.beans.UserInfoBean;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.NetWorkUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** J35: LoginActivity (verify code, then phone login at the server), the two guide pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginGuideTest {
    /**
     * The toast the page shows when it rejects a phone number.
     */
    private static final String WRONG_PHONE = "手机号错误！";

    @BeforeClass
    public static void server() throws Exception {
        // Both hosts take the stub's address, so every request in these tests goes to it.
        NetWorkUtils.API_HOST = NetWorkUtils.CDN_HOST = StubServerProcess.start();
    }

    /** Idles the main looper while the server answers, until done (10 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls in 100 ms idles until the condition holds or the deadline passes. The final
        // assertion fails if it never held.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            StartApp.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String user() {
        UserInfoBean.DataBean user = NetDataMgr.getInstance().getUserInfoBean();
        // null while nobody is logged in.
        return user == null ? null : user.getUsername();
    }

    /** The login page, once the token the start asks for has come. */
    private static LoginActivity loginPage() throws Exception {
        NetWorkUtils.getApiToken();
        // The page is built only after a non-empty token has arrived.
        await(() -> !NetDataMgr.getInstance().getToken().isEmpty());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StartApp.show("login", page);
        return page;
    }

    private static void askCode(LoginActivity page, String phone) throws Exception {
        ((EditText) page.findViewById(R.id.phone_et)).setText(phone);
        // Cleared so toast() reflects only what this request shows.
        ShadowToast.reset();
        tap(page.findViewById(R.id.code_tv));
    }

    private static void logIn(LoginActivity page, String code) throws Exception {
        ((EditText) page.findViewById(R.id.code_et)).setText(code);
        tap(page.findViewById(R.id.login_tv));
    }

    @Test
    public void logInWithTheCodeSentToThePhone() throws Exception {
        LoginActivity page = loginPage();
        // A slip first. (Its toast is also the first the app builds, on the main thread: Retrofit
        // answers on its own threads on this JVM, which is not Dalvik, and can't build one there.)
        askCode(page, "1381234567");
        // Ten digits are rejected on the page with WRONG_PHONE.
        assertEquals(WRONG_PHONE, toast());
        askCode(page, "13812345678");
        // Both must hold: the page showed its success toast, and the server recorded a code for
        // this phone.
        await(() -> "发送成功".equals(toast()) && StubServerProcess.verifyCode("13812345678") != null);
        logIn(page, StubServerProcess.verifyCode("13812345678"));
        // The expected name ends in the phone's last four digits, the same pattern as User1111
        // below.
        await(() -> "User5678".equals(user()));
    }

    @Test
    public void wrongPhoneOrCodeLogsNobodyIn() throws Exception {
        LoginActivity page = loginPage();
        // An empty number, one starting with 2 and one with a +86 prefix are all rejected on the
        // page, so the server never records a code for them.
        for (String phone : new String[]{"", "23812345678", "+8613812345678"}) {
            askCode(page, phone);
            assertEquals(phone, WRONG_PHONE, toast());
            assertNull(StubServerProcess.verifyCode(phone));
        }
        askCode(page, "13900001111");
        await(() -> StubServerProcess.verifyCode("13900001111") != null);
        String code = StubServerProcess.verifyCode("13900001111");
        // Picks a code sure to differ from the issued one.
        logIn(page, code.equals("000000") ? "000001" : "000000");
        // Gives the wrong login time to come back before checking that nobody is logged in.
        StartApp.idle(1500);
        assertFalse("User1111".equals(user()));
        // the right code still works after a wrong try
        logIn(page, code);
        await(() -> "User1111".equals(user()));
    }

    @Test
    public void guidePagesLeadHome() throws Exception {
        GuideFirstActivity first = Robolectric.buildActivity(GuideFirstActivity.class).setup().get();
        StartApp.show("guide_first", first);
        // A full back press, down then up, leaves the first guide page open.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        lastStarted();
        tap(first.findViewById(R.id.next));
        assertTrue(first.isFinishing());
        // The second page is built from the intent that next started.
        ActivityController<GuideSecondActivity> page = Robolectric.buildActivity(GuideSecondActivity.class, lastStarted()).setup();
        GuideSecondActivity second = page.get();
        StartApp.show("guide_second", second);
        tap(second.findViewById(R.id.next));
        // next on the second page starts MainActivity and finishes the page.
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // Closed, the page's pointing finger stops swapping its frames
        View finger = second.findViewById(R.id.finger_iv);
        page.pause().stop().destroy();
        // The first idle lets any frame change already posted land. After that, the tag must stay
        // the same across the next 500 ms.
        StartApp.idle(600);
        Object frame = finger.getTag();
        StartApp.idle(500);
        assertEquals(frame, finger.getTag());
    }
}
