/*
 * Offers the SubType.DY_8 subscription. setRootView fetches its store details from NetDataMgr and
 * reads the GOTO_MONTH flag, and onCreate logs Firebase events, starts a Google Play purchase from
 * the open button and fills the tips text with a price. Leaving the page opens MonthVipActivity
 * while gotoMonth is true. Once event 9999 arrives and the user is marked VIP, gotoMonth is
 * cleared, so back instead closes the page and posts event 815.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.StatusBarCompat;
import com.zy.timetoolsgp.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class YearVipActivity extends BaseActivity {
    public final static String GOTO_MONTH = "goto_month";

    SubType mSubType = SubType.DY_8;
    SkuDetails mSkuDetails = null;

    boolean gotoMonth = true; // 返回时是否跳转到月度会员界面

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_year_vip_2);
        // The store details are fetched before onCreate runs, so the price is ready for the tips
        // text; they are null when NetDataMgr has none.
        mSkuDetails = NetDataMgr.getInstance().getSubDetail(mSubType);
        // The flag defaults to true, so callers that pass no extra send the user on to the monthly
        // page.
        gotoMonth = getIntent().getBooleanExtra(GOTO_MONTH, true);
    }

    @Override
    public void doSomethingOnCreate() {
        FirebaseEventUtils.sendEvent("vip_page_1");
        hideStatusView();
        ImageView closeIv = findViewById(R.id.close);
        LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) closeIv.getLayoutParams();
        closeParams.topMargin = StatusBarCompat.getStatusBarHeight(YearVipActivity.this);
        closeIv.setLayoutParams(closeParams);

        closeIv.setOnClickListener(v -> onBackPressed());

        findViewById(R.id.openVip).setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("vip_page_1_btn");
            GooglePayUtil.getInstance().setFirebeseEventName("vip_page_1_success");
            GooglePayUtil.getInstance().pay(YearVipActivity.this, mSubType.getId(), true);
        });

        TextView mTvTips = findViewById(R.id.tips);
        String tips3 = mContext.getString(R.string.month_txt_3);
        if (mSkuDetails != null) {
            // The store price drops a ".00" suffix, so "$9.00" shows as "$9". Without store
            // details, "$" plus the plan's built-in price is used.
            mTvTips.setText(String.format(tips3, mSkuDetails.getPrice().replace(".00", "")));
        } else {
            mTvTips.setText(String.format(tips3, "$" + mSubType.getPrice()));
        }

        ImageView mFingerIv = rootView.findViewById(R.id.finger_iv);
        ViewUtils.fingerAnim(mFingerIv);
    }

    @Override
    public void onBackPressed() {
        if (gotoMonth) {
            safedk_YearVipActivity_startActivity(this, new Intent(mActivity, MonthVipActivity.class));
            finish();
        } else {
            // Runs the default back handling, notifies listeners with code 815, then finishes.
            super.onBackPressed();
            EventBus.getDefault().post(new MessageEvent(815));
            finish();
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        if (event.getCode() == 9999) {
            if (LocalDataMgr.getInstance().IsVip) {
                gotoMonth = false;
                onBackPressed();
            }
        }
    }

    /**
     * Logs the call, then starts the intent; a null intent is ignored.
     */
    public static void safedk_YearVipActivity_startActivity(YearVipActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/YearVipActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
