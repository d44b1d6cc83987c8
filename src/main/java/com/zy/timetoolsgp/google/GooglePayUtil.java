/*
 * Connects to Google Play Billing, loads the subscription products, starts purchases and finishes
 * the orders that come back. init must run first with an activity, since it builds the
 * BillingClient, and its connection callback sets the connected flag that every public method
 * checks. On success the product list is cached in NetDataMgr and existing subscription orders are
 * re-read. Subscription purchases are acknowledged, reported to Adjust and turn the VIP flag on,
 * while one-time purchases are consumed and reported through NetWorkUtils. Each change of the VIP
 * flag is posted on EventBus as code 700, and all callers share one instance, so state stored by
 * one call stays for the next.
 */
package com.zy.timetoolsgp.google;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.BaseActivity;
import com.zy.timetoolsgp.enums.GoogleOrderType;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * google pay
 */
public class GooglePayUtil implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayUtil:";
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final GooglePayUtil sGooglePayUtil = new GooglePayUtil();
    private Context mContext;
    private BillingClient billingClient;
    private static final int RECONNECT_MAX_TIMES = 10;
    /**
     * Counts connection retries since init; it is only written to the log.
     */
    private int connectTimes = 0;
    /**
     * Set true on the first successful setup. queryOrder, querySkuList, pay and consumeOrder each
     * return early while it is false, and all but consumeOrder show a toast when they do.
     */
    private boolean hadConnectGooglePlay = false;

    public boolean isHadConnectGooglePlay() {
        return hadConnectGooglePlay;
    }

    /**
     * The five subscription ids queried right after connecting; their details end up in
     * NetDataMgr.
     */
    private final List<String> subIds = Arrays.asList(
            SubType.DY_4.getId(), SubType.DY_5.getId(),
            SubType.DY_6.getId(), SubType.DY_7.getId(),
            SubType.DY_8.getId());

    /**
     * Holds the id from the latest pay call, so a cancelled purchase can be classed as monthly or
     * yearly in onPurchasesUpdated.
     */
    private String skuId = "";
    private BaseActivity mBaseActivity;
    /**
     * Set by callers through setFirebeseEventName before a purchase, and sent once a subscription
     * purchase comes back.
     */
    private String firebeseEventName = "";

    public static GooglePayUtil getInstance() {
        return sGooglePayUtil;
    }

    private GooglePayUtil() {
    }

    public void init(AppCompatActivity activity) {
        LogUtil.i(TAG + "开始初始化");
        mContext = activity;
        // The builder registers this object as the PurchasesUpdatedListener, so results of
        // launchBillingFlow arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        connectGooglePay(activity);
    }


    // google service connection
    private void connectGooglePay(final AppCompatActivity pActivity) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.e(TAG + "服务连接成功");
                    // The flag is set before the two queries below because both return early while
                    // it is false.
                    hadConnectGooglePlay = true;
                    //查询订阅商品列表
                    querySkuList(subIds, true);
                    //查询订阅订单并确认
                    queryOrder(false, GoogleOrderType.SUB);
                } else {
                    retryConnectGooglePlay(pActivity);
                }
            }

            //连接断开回调
            @Override
            public void onBillingServiceDisconnected() {
                retryConnectGooglePlay(pActivity);
            }
        });
    }

    private void retryConnectGooglePlay(AppCompatActivity pActivity) {
        connectTimes++;
        LogUtil.e(TAG + " 服务连接失败 重试：" + connectTimes);
        // The Handler is created on the UI thread so it binds to the main looper. The next attempt
        // starts 1000 ms later, and this repeats on each failure or disconnect.
        pActivity.runOnUiThread(() -> new Handler().postDelayed(() -> connectGooglePay(pActivity), 1000));
    }

    /**
     * 查询订单列表
     *
     * @param showToast true 查询不到订单提示 ，否则不提示
     */
    public void queryOrder(boolean showToast, GoogleOrderType type) {
        if (!hadConnectGooglePlay) {
            ToastUtils.showToast(MainApplication.getContext().getString(R.string.google_service_is_not_connected));
            return;
        }
        String skuType = type.isSub() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        billingClient.queryPurchasesAsync(skuType, (billingResult, list) -> {
            // A non-OK result is dropped silently: there is no toast and the VIP flag is left
            // unchanged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (!list.isEmpty()) {
                    for (Purchase purchase : list) {
                        LogUtil.i(TAG + "订单列表 :" + purchase.toString());
                        if (type.isSub()) {
                            // acknowledged itself skips orders that are not PURCHASED, so pending
                            // subscriptions leave the VIP flag as it was.
                            acknowledged(purchase);
                        } else {
                            //消费内购
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 504 is passed on as the consume kind reported by
                                // NetWorkUtils.googlePay, which tells these apart from purchases
                                // consumed in onPurchasesUpdated with 501.
                                consumeOrder(purchase, 504);
                            } else {
                                if (showToast) {
                                    ToastUtils.showCustomLongToast(R.mipmap.failure_white, mContext.getString(R.string.toast_consume_pending));

                                }
                            }
                        }
                    }
                } else {
                    LogUtil.i(TAG + "订单列表为空");
                    if (showToast) {
                        ToastUtils.showToast(MainApplication.getContext().getString(R.string.toast_not_consume_order));
                    }
                    // An empty list means no order of this type was returned, so the VIP flag is
                    // cleared and listeners are told through code 700. This runs for an in-app
                    // query too, not only for subscriptions.
                    LocalDataMgr.getInstance().IsVip = false;
                    EventBus.getDefault().post(new MessageEvent(700));
                }
            }
        });
    }


    /**
     * 查询商品列表
     */
    public void querySkuList(List<String> skuIdList, boolean isSub) {
        if (!hadConnectGooglePlay) {
            ToastUtils.showToast(MainApplication.getContext().getString(R.string.google_service_is_not_connected));
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        String skuType = isSub ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        params.setSkusList(skuIdList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            // A null list counts as a failure, the same as a non-OK code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // MineFragment checks this cached list before opening the VIP screen, and
                // acknowledged searches it for the Adjust price.
                NetDataMgr.getInstance().setSkuDetailsList(skuDetailsList);
                for (SkuDetails sd : skuDetailsList) {
                    LogUtil.d("商品列表 SkuDetails=" + sd);
                }
            } else {
                LogUtil.d("商品列表查询失败");
                // Retries 1000 ms later with the same ids, and again after each further failure.
                new Handler().postDelayed(() -> querySkuList(skuIdList, isSub), 1000);
            }
        });
    }

    public void setFirebeseEventName(String name) {
        firebeseEventName = name;
    }


    /**
     * 支付
     */
    public void pay(BaseActivity pActivity, String pSkuId, boolean isSub) {
        if (!hadConnectGooglePlay) {
            ToastUtils.showToast(MainApplication.getContext().getString(R.string.google_service_is_not_connected));
            return;
        }
        // Both are stored before the async query: skuId for cancel handling in onPurchasesUpdated,
        // and mBaseActivity for the progress dialog.
        skuId = pSkuId;
        mBaseActivity = pActivity;
        showDialog();
        List<String> skuList = new ArrayList<>();
        skuList.add(pSkuId);
        // 查询
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        String skuType = isSub ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        params.setSkusList(skuList).setType(skuType);
        // Details are fetched again for just this id because launchBillingFlow needs a SkuDetails
        // object rather than an id.
        billingClient.querySkuDetailsAsync(params.build(), (result, skuDetailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                if (skuDetailsList.isEmpty()) {
                    ToastUtils.showToast(mContext.getString(R.string.toast_google_play_error_1));
                } else {
                    boolean hadFindSku = false;
                    for (SkuDetails sd : skuDetailsList) {
                        // Only an entry whose id equals pSkuId exactly launches the flow. If none
                        // matches, a second error toast is shown instead.
                        if (pSkuId.equals(sd.getSku())) {
                            hadFindSku = true;
                            BillingFlowParams mor = BillingFlowParams.newBuilder().setSkuDetails(sd).build();
                            //启动支付流程
                            billingClient.launchBillingFlow(pActivity, mor);
                            break;
                        }
                    }
                    if (!hadFindSku) ToastUtils.showToast(mContext.getString(R.string.toast_google_play_error_2));
                }
            } else {
                ToastUtils.showToast(mContext.getString(R.string.toast_google_play_error_1));
            }
            // Runs for every outcome, so the dialog shown before the query is always dismissed.
            // The purchase result itself arrives later in onPurchasesUpdated.
            hideDialog();
        });
    }

    private void showDialog() {
        // Skipping a missing or destroyed activity keeps the dialog from being shown on a window
        // that is gone.
        if (mBaseActivity != null && !mBaseActivity.isDestroyed()) {
            mBaseActivity.progressDialog.show();
        }
    }

    private void hideDialog() {
        if (mBaseActivity != null && !mBaseActivity.isDestroyed()) {
            mBaseActivity.progressDialog.dismiss();
        }
    }


    //订单结果返回
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        LogUtil.d("订单结果返回：" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // Only the first product id decides the path: an id containing "dy" is treated as
                // a subscription, and anything else as a consumable.
                if (purchase.getSkus().get(0).contains("dy")) {
                    //订阅类
                    acknowledged(purchase);
                    FirebaseEventUtils.sendEvent(firebeseEventName);
                } else {
                    //消费类
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Consumables that are not yet PURCHASED are left as they are here; a
                        // later in-app queryOrder consumes them once they are PURCHASED.
                        consumeOrder(purchase, 501);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //支付取消
            if (skuId.contains(SubType.DY_4.getId()) || skuId.contains(SubType.DY_8.getId())) {
                FirebaseEventUtils.sendEvent("cancel_subscribe_vip_month");

            } else if (skuId.contains(SubType.DY_5.getId()) || skuId.contains(SubType.DY_6.getId())) {
                FirebaseEventUtils.sendEvent("cancel_subscribe_vip_year");
            }
        } else {
            //支付失败
            LogUtil.i("支付失败:" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
        }
    }

    //确认订阅
    private void acknowledged(Purchase purchase) {
        // Pending orders return here without touching the VIP flag.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            LogUtil.i(TAG + "该订阅订单未完成支付");
            return;
        }
        // Already acknowledged orders skip the acknowledge call and the Adjust report and go
        // straight to setting the VIP flag, so repeated queries do not report a subscription
        // twice.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                LogUtil.i("GooglePayUtil:订阅完成确认 " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ToastUtils.showToast(mContext.getString(R.string.dy_success));
                }
                // Re-reading subscriptions sends each order back through this method. Now
                // acknowledged, it only sets the flag and posts 700 again.
                queryOrder(false, GoogleOrderType.SUB);
            });

            //adjust 订阅投放统计
            SkuDetails skuDetails = null;
            // The price comes from the list cached by querySkuList. If that list has not loaded or
            // lacks this id, Adjust is not told.
            for (SkuDetails skuDetailss : NetDataMgr.getInstance().getSkuDetailsList()) {
                if (skuDetailss.getSku().equals(purchase.getSkus().get(0))) {
                    skuDetails = skuDetailss;
                    break;
                }
            }
            if (skuDetails != null) {
                // Micros are divided by 1,000,000 with long division, so 4,990,000 micros gives 4
                // and the fraction is dropped.
                LogUtil.i("Adjust 订阅上报：" + skuDetails.getPriceAmountMicros() / 1000000L);
                AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                        skuDetails.getPriceAmountMicros() / 1000000L, //价格
                        skuDetails.getPriceCurrencyCode(),//货币
                        purchase.getSkus().get(0),          //商品id
                        purchase.getOrderId(),              //订单id
                        purchase.getSignature(),            //签名
                        purchase.getPurchaseToken());       //购买token

                subscription.setPurchaseTime(purchase.getPurchaseTime());
                // Track the subscription.
                Adjust.trackPlayStoreSubscription(subscription);
            }
        }
        // Reached without waiting for the asynchronous acknowledge call, so the flag is set
        // whether or not that call later succeeds.
        LocalDataMgr.getInstance().IsVip = true;
        EventBus.getDefault().post(new MessageEvent(700));
        LogUtil.i(TAG + "该订阅订单已确认");
        // These branches only write to the log and change no state.
        if (purchase.isAutoRenewing()) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                LogUtil.i(TAG + "该订阅订单在有效期内");
            } else {
                LogUtil.i(TAG + "该订阅订单在宽限期内");
            }
        } else {
            LogUtil.i(TAG + "该订阅订单已取消");
        }
    }


    //消费
    private void consumeOrder(Purchase purchase, int consumeKind) {
        if (!hadConnectGooglePlay) {
            ToastUtils.showToast(MainApplication.getContext().getString(R.string.google_service_is_not_connected));
            return;
        }
        if (purchase == null) {
            return;
        }
        String purchaseToken = purchase.getPurchaseToken();
        // Only the first product id is reported. The token and id are read before the async call
        // so the callback can use them.
        String goodsId = purchase.getSkus().get(0);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        //消耗品消耗
        billingClient.consumeAsync(consumeParams, (billingResult, s) -> {
            LogUtil.d("订单消耗返回码：" + billingResult.getResponseCode());
            // The token returned by the callback, the response code as text and the consume kind
            // (501 from a new purchase, 504 from queryOrder) are passed on whether or not
            // consumption succeeded.
            NetWorkUtils.googlePay(goodsId, s, String.valueOf(billingResult.getResponseCode()), consumeKind, false);
        });
    }
}
