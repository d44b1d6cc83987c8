/*
 * Robolectric tests drive the VIP pages, YearVipActivity and MonthVipActivity, the Vip1, Vip2 and
 * Vip3 prompts and OpenVipDialog through their prices and buy buttons, and check paid and unpaid
 * outcomes through GooglePayUtil. Shared state sits in singletons: LocalDataMgr holds IsVip and
 * StartPlayTime, and NetDataMgr holds the store's SkuDetails list, which setup and teardown reset
 * to unpaid and empty. With the list empty the pages show $0.99 prices; with SkuDetails set they
 * show store prices. The test instance subscribes to EventBus and records each MessageEvent code
 * so tests can check which codes a flow posts.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.UiSteps.home;
import static com.zy.timetoolsgp.UiSteps.lastStarted;
import static com.zy.timetoolsgp.UiSteps.open;
import static com.zy.timetoolsgp.UiSteps.showing;
import static com.zy.timetoolsgp.UiSteps.tab;
import static com.zy.timetoolsgp.UiSteps.tap;
import static com.zy.timetoolsgp.UiSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.UiSteps;
import com.zy.timetoolsgp.dialogs.OpenVipDialog;
import com.zy.timetoolsgp.dialogs.Vip1Dialog;
import com.zy.timetoolsgp.dialogs.Vip2Dialog;
import com.zy.timetoolsgp.dialogs.Vip3Dialog;
import com.zy.timetoolsgp.fragments.BacklogFragment;
import com.zy.timetoolsgp.fragments.MineFragment;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.NetWorkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J32: the VIP pages and prompts, their prices and buy buttons through GooglePayUtil. Play Billing
 * reaches no store here, so buying stays unpaid; the paid branch is shown by handing
 * GooglePayUtil.onPurchasesUpdated a purchase, as Play Billing would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VipPagesTest {
    /**
     * Codes of every MessageEvent posted while this test instance is registered, in posting order.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * The not-connected message read from an activity's resources; each test must set it before
     * calling assertBuyStaysUnpaid.
     */
    private String notConnected;

    @BeforeClass
    public static void server() throws Exception {
        // Points both the API and CDN hosts at the address the stub server returns; the fields are
        // static, so this is done once for the class.
        NetWorkUtils.API_HOST = NetWorkUtils.CDN_HOST = StubServerProcess.start();
    }

    @Before
    public void unpaid() {
        // Every test starts unpaid with an empty sku list, so the pages fall back to their own
        // prices.
        LocalDataMgr.getInstance().IsVip = false;
        NetDataMgr.getInstance().setSkuDetailsList(new ArrayList<>());
        // Registered per test and unregistered in back(); EventBus keeps subscribers until
        // unregistered and refuses to register the same object twice.
        EventBus.getDefault().register(this);
    }

    @After
    public void back() {
        EventBus.getDefault().unregister(this);
        LocalDataMgr.getInstance().IsVip = false;
        NetDataMgr.getInstance().setSkuDetailsList(new ArrayList<>());
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // EventBus's default thread mode calls this on the posting thread, so the list is filled
        // before post() returns and assertions right after a post see the code.
        events.add(event.getCode());
    }

    private static <T extends Activity> T page(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity; a null intent leaves Robolectric to
        // supply a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        // The view must be a TextView or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertBuyStaysUnpaid(View buy) throws Exception {
        // Toasts are cleared first so toast() reads only the one this tap raises: with no store
        // connection the tap shows the not-connected message and IsVip stays false.
        ShadowToast.reset();
        tap(buy);
        assertEquals(notConnected, toast());
        assertFalse(LocalDataMgr.getInstance().IsVip);
    }

    private static Purchase purchase(String sku, int state, boolean acknowledged) throws Exception {
        // Purchase JSON in Play Billing's shape; state and acknowledged vary per call, and the
        // token is built from the sku so each purchase's token differs.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zy.timetoolsgp\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + sku
                + "\",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static BillingResult answer(int code) {
        // A result carrying only a response code, as onPurchasesUpdated receives it.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static SkuDetails sku(String id, String price) throws Exception {
        // A subscription sku in which only productId and price vary; every sku gets 4000000 micros
        // in USD.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":4000000,\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"\"}");
    }

    @Test
    public void vipPagesShowFallbackPricesAndBuyingStaysUnpaid() throws Exception {
        MainActivity main = home();
        notConnected = main.getString(R.string.google_service_is_not_connected);
        // The Me tab's VIP row needs the store's subscription list, which never comes here
        tap(tab(main, R.id.wd, MineFragment.class).findViewById(R.id.vip));
        // With no subscription list the Me tab's VIP row shows the empty-list toast and opens no
        // page.
        assertEquals(main.getString(R.string.dy_list_is_empty), toast());

        // Called once to clear whatever was started before, so the next call returns the intent
        // from the tap below.
        lastStarted();
        tap(tab(main, R.id.db, BacklogFragment.class).findViewById(R.id.vip));
        // The year page is built from the intent the Backlog tab's VIP row started.
        YearVipActivity year = page(YearVipActivity.class, lastStarted());
        StartApp.show("vip_year", year);
        // With no sku details the year page shows the $0.99 fallback price.
        assertEquals("Then $0.99, cancel any time", text(year.rootView, R.id.tips));
        assertBuyStaysUnpaid(year.findViewById(R.id.openVip));
        // Close finishes the year page.
        tap(year.findViewById(R.id.close));
        assertTrue(year.isFinishing());

        // Closing the year page starts the month page, so its intent is the next one started.
        MonthVipActivity month = page(MonthVipActivity.class, lastStarted());
        StartApp.show("vip_month_1", month);
        // The month page's second button also shows the $0.99 fallback.
        assertEquals("Only $0.99 a month", text(month.rootView, R.id.openVip2));
        assertBuyStaysUnpaid(month.findViewById(R.id.openVip));
        assertBuyStaysUnpaid(month.findViewById(R.id.openVip2));
        // Close on the month page does not finish it; after idling, a Vip1Dialog is shown over it
        // instead.
        tap(month.findViewById(R.id.close));
        StartApp.idle(300);
        assertFalse(month.isFinishing());
        Vip1Dialog last = showing(month, Vip1Dialog.class);
        UiSteps.picture("vip_dialog_1", last.getDialog());
        // The dialog's root view is reached through one of its children so later lookups search
        // the whole dialog.
        View dialog = last.getDialog().findViewById(R.id.openVip).getRootView();
        assertEquals("Unlock everything for $0.99", text(dialog, R.id.tips_tv));
        assertBuyStaysUnpaid(dialog.findViewById(R.id.openVip));
        // Closing the last prompt finishes the month page and posts 815, while 700 stays absent
        // because nothing was bought.
        tap(dialog.findViewById(R.id.close));
        StartApp.idle(300);
        assertTrue(month.isFinishing());
        assertTrue(events.contains(815));
        assertFalse(events.contains(700));
    }

    @Test
    public void otherPromptsAndTheFreeTimePage() throws Exception {
        // WidgetActivity with no intent serves only as a host for the dialogs.
        WidgetActivity host = page(WidgetActivity.class, null);
        notConnected = host.getString(R.string.google_service_is_not_connected);
        // Vip2Dialog shows the string it was given; closing it dismisses it and shows Vip1Dialog
        // on the same host.
        Vip2Dialog limit = open("vip_dialog_2", host, Vip2Dialog.newInstance(R.string.free_tips_2));
        View v2 = limit.getDialog().findViewById(R.id.close).getRootView();
        assertEquals(host.getString(R.string.free_tips_2), text(v2, R.id.tips_content));
        tap(v2.findViewById(R.id.close));
        StartApp.idle(300);
        assertFalse(limit.isAdded());
        assertNotNull(showing(host, Vip1Dialog.class));

        Vip3Dialog v3 = open("vip_dialog_3", page(WidgetActivity.class, null), Vip3Dialog.newInstance());
        // Vip3Dialog's buy tap leaves the user unpaid, yet after idling the dialog is dismissed
        // and 815 has been posted.
        assertBuyStaysUnpaid(v3.getDialog().findViewById(R.id.openVip));
        StartApp.idle(300);
        assertFalse(v3.isAdded());
        assertTrue(events.contains(815));

        List<String> chosen = new ArrayList<>();
        OpenVipDialog options = new OpenVipDialog();
        // Collects every pay id the options dialog reports.
        options.setChoicePayIdListener(chosen::add);
        open("vip_options", page(WidgetActivity.class, null), options);
        View o = options.getDialog().findViewById(R.id.item1).getRootView();
        // With no sku details, item2 shows vip_txt_2, and tapping it reports nothing.
        assertEquals(host.getString(R.string.vip_txt_2), text(o, R.id.item2));
        tap(o.findViewById(R.id.item2));
        assertTrue(chosen.isEmpty());
        // item1 reports dy_3 and dismisses the dialog.
        tap(o.findViewById(R.id.item1));
        StartApp.idle(300);
        assertEquals(Collections.singletonList("dy_3"), chosen);
        assertFalse(options.isAdded());

        // The free-time page counts down what is left of 30 minutes and leaves when it is used up
        LocalDataMgr.getInstance().StartPlayTime = System.currentTimeMillis() - 28 * 60_000L - 30_000L;
        // SHOW_TYPE 2 opens the free-time page; StartPlayTime was set 28.5 minutes back, so 1.5
        // minutes of 30 remain and the clock should read 00:01:30, or a little less if the machine
        // is slow.
        MonthVipActivity free = page(MonthVipActivity.class, new Intent().putExtra(MonthVipActivity.SHOW_TYPE, 2));
        StartApp.show("vip_month_2", free);
        // In this mode the page hides its second buy button.
        assertEquals(View.GONE, free.findViewById(R.id.openVip2).getVisibility());
        String left = text(free.rootView, R.id.free_time_tv);
        assertTrue(left, left.matches("00:01:[23]\\d"));
        // Moving the start two more minutes back puts usage at 30.5 minutes, past the 30-minute
        // limit, so the next tick finishes the page.
        LocalDataMgr.getInstance().StartPlayTime -= 2 * 60_000L;
        EventBus.getDefault().post(new MessageEvent(9999));
        assertTrue(free.isFinishing());
    }

    @Test
    public void storePricesWhereBillingAnswers() throws Exception {
        // The store list offers dy_0.99 at $4.00 and dy_5 at $59.99.
        NetDataMgr.getInstance().setSkuDetailsList(Arrays.asList(sku("dy_0.99", "$4.00"), sku("dy_5", "$59.99")));
        MainActivity main = home();
        // Clears earlier starts so the next call returns the year page the Me tab's tap opens.
        lastStarted();
        tap(tab(main, R.id.wd, MineFragment.class).findViewById(R.id.vip));
        YearVipActivity year = page(YearVipActivity.class, lastStarted());
        // The sku priced $4.00 with 4000000 micros appears on the year page as $4.
        assertEquals("Then $4, cancel any time", text(year.rootView, R.id.tips));

        MonthVipActivity month = page(MonthVipActivity.class, new Intent());
        // The offer text is a Spanned whose AbsoluteSizeSpan covers only the price, here $4.
        Spanned offer = (Spanned) ((TextView) month.findViewById(R.id.openVip2)).getText();
        assertEquals("Only $4 a month", offer.toString());
        AbsoluteSizeSpan price = offer.getSpans(0, offer.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("$4", offer.subSequence(offer.getSpanStart(price), offer.getSpanEnd(price)).toString());
        Vip1Dialog last = open("vip_dialog_1_store", month, Vip1Dialog.newInstance());
        // The Vip1 prompt uses the same store price as the pages.
        assertEquals("Unlock everything for $4", text(last.getDialog().findViewById(R.id.close).getRootView(), R.id.tips_tv));

        List<String> chosen = new ArrayList<>();
        OpenVipDialog options = new OpenVipDialog();
        options.setChoicePayIdListener(chosen::add);
        View o = open("vip_options_store", page(WidgetActivity.class, null), options).getDialog().findViewById(R.id.item1).getRootView();
        // The options dialog shows the price strings as given: Yearly from dy_0.99 at $4.00,
        // Monthly from dy_5 at $59.99.
        assertEquals("Yearly $4.00", text(o, R.id.item2));
        assertEquals("Monthly $59.99", text(o, R.id.item3));
        tap(o.findViewById(R.id.item3));
        // Tapping the Monthly row reports dy_2.
        assertEquals(Collections.singletonList("dy_2"), chosen);
    }

    @Test
    public void paidPurchaseMakesVipLiftsTheGatesAndClosesThePages() throws Exception {
        MainActivity main = home();
        // GooglePayUtil is initialised with the main activity before any purchase is handed to it.
        GooglePayUtil.getInstance().init(main);
        // Both VIP pages are open and the Me tab's VIP row is visible before the purchase.
        YearVipActivity year = page(YearVipActivity.class, new Intent());
        MonthVipActivity month = page(MonthVipActivity.class, new Intent());
        View me = tab(main, R.id.wd, MineFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.vip).getVisibility());

        // An OK answer carrying one dy_0.99 purchase with state 0 that is not yet acknowledged
        // makes the user VIP and posts 700 synchronously.
        GooglePayUtil.getInstance().onPurchasesUpdated(answer(BillingResponseCode.OK),
                Collections.singletonList(purchase("dy_0.99", 0, false)));
        assertTrue(LocalDataMgr.getInstance().IsVip);
        assertTrue(events.contains(700));
        // the service's 1-s tick
        EventBus.getDefault().post(new MessageEvent(9999));
        // After the tick both VIP pages finish and the Me tab's VIP row is hidden.
        StartApp.idle(300);
        assertTrue(year.isFinishing());
        assertTrue(month.isFinishing());
        assertEquals(View.GONE, me.findViewById(R.id.vip).getVisibility());
        // Once VIP, the Backlog tab's VIP row only toasts is_vip and starts no page, so
        // lastStarted stays null.
        lastStarted();
        tap(tab(main, R.id.db, BacklogFragment.class).findViewById(R.id.vip));
        assertEquals(main.getString(R.string.is_vip), toast());
        assertNull(lastStarted());
    }

    @Test
    public void unpaidAnswersKeepTheGates() throws Exception {
        GooglePayUtil pay = GooglePayUtil.getInstance();
        pay.init(page(WidgetActivity.class, null));
        // A cancelled answer, an error, and an OK answer with no purchase list each leave the user
        // unpaid.
        pay.onPurchasesUpdated(answer(BillingResponseCode.USER_CANCELED), null);
        pay.onPurchasesUpdated(answer(BillingResponseCode.ERROR), null);
        pay.onPurchasesUpdated(answer(BillingResponseCode.OK), null);
        // a pending subscription (state 4) and a bought one-off item
        pay.onPurchasesUpdated(answer(BillingResponseCode.OK), Arrays.asList(purchase("dy_0.99", 4, false), purchase("coins_1", 0, false)));
        // None of these answers makes the user VIP or posts 700.
        assertFalse(LocalDataMgr.getInstance().IsVip);
        assertFalse(events.contains(700));
    }
}
