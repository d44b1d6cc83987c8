/*
 * Shows a subscription offer screen in one of two modes, chosen by the SHOW_TYPE intent extra:
 * mode 1 shows a second purchase button, and any other mode shows a countdown of the remaining
 * free time instead. Each purchase button starts a Google Play subscription for mSubType. Prices
 * come from the fetched SkuDetails when they are available, otherwise from the enum price prefixed
 * with "$". Leaving is gated by canExit: the first back press shows Vip1Dialog, and that dialog's
 * dismissal presses back again, which then closes the page and posts event 815.
 */
package com.zy.timetoolsgp.activitys;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.dialogs.Vip1Dialog;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.StatusBarCompat;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class MonthVipActivity extends BaseActivity {

    public static final String SHOW_TYPE = "show_type";
    ImageView close;
    TextView open_1_tv;
    TextView open_2_tv;
    TextView free_time_tv;
    TextView tips;


    /**
     * Any value other than 1 selects the countdown layout in doSomethingOnResume, but eventBusCall
     * refreshes the countdown only when the value is exactly 2.
     */
    int mShowType = 1;
    /**
     * While false, the next back press shows the retention dialog instead of closing. It is set to
     * true when the dialog is shown, when the user is VIP, or when the free time has run out.
     */
    boolean canExit = false;
    SubType mSubType = SubType.DY_8;


    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_month_vip_2);
        // A missing extra falls back to mode 1.
        mShowType = getIntent().getIntExtra(SHOW_TYPE, 1);
    }

    @Override
    public void doSomethingOnCreate() {
        if (mShowType == 1) {
            FirebaseEventUtils.sendEvent("vip_page_2");
        } else {
            FirebaseEventUtils.sendEvent("vip_page_3");
        }
        hideStatusView();
        findViews();
        initViews();
    }

    private void findViews() {
        close = findViewById(R.id.close);
        open_1_tv = rootView.findViewById(R.id.openVip);
        open_2_tv = rootView.findViewById(R.id.openVip2);
        free_time_tv = rootView.findViewById(R.id.free_time_tv);
        tips = findViewById(R.id.tips);
    }

    private void initViews() {
        // The cast requires the close button's parent in the layout to be a LinearLayout. The top
        // margin pushes the button below the status bar, because hideStatusView removes the status
        // view.
        LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) close.getLayoutParams();
        closeParams.topMargin = StatusBarCompat.getStatusBarHeight(this);
        close.setLayoutParams(closeParams);

        close.setOnClickListener(v -> {
            onBackPressed();
        });


        ImageView finger_iv = rootView.findViewById(R.id.finger_iv);
        ViewUtils.fingerAnim(finger_iv);

        open_1_tv.setOnClickListener(v -> {
                    if (mShowType == 1) {
                        // Stores the mode-specific success event name on the shared GooglePayUtil
                        // before the purchase starts.
                        GooglePayUtil.getInstance().setFirebeseEventName("vip_page_2_success");
                        FirebaseEventUtils.sendEvent("vip_page_2_btn_1");
                    } else {
                        GooglePayUtil.getInstance().setFirebeseEventName("vip_page_3_success");
                        FirebaseEventUtils.sendEvent("vip_page_3_btn_1");
                    }
                    GooglePayUtil.getInstance().pay(this, mSubType.getId(), true);
        });
        String open_2_str = getString(R.string.month_tips_13);
        SkuDetails skuDetails = NetDataMgr.getInstance().getSubDetail(mSubType);
        String p_str = "";
        if (skuDetails != null) {
            String price = skuDetails.getPrice();
            // Drops ".00" so whole prices read shorter: "$9.00" becomes "$9" and "$9.99" stays as
            // it is. Every occurrence of ".00" is removed.
            price = price.replace(".00", "");
            p_str = price;
        } else {
            p_str = "$" + mSubType.getPrice();
        }
        open_2_str = String.format(open_2_str, p_str);

        // The first occurrence of the price in the formatted text is enlarged to 18dp. If the
        // template text contains the same characters earlier, that earlier span is the one
        // enlarged.
        int index = open_2_str.indexOf(p_str);
        SpannableString span_1 = new SpannableString(open_2_str);
        span_1.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(18)),
            index, (index + p_str.length()),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        open_2_tv.setText(span_1);
        open_2_tv.setOnClickListener(v -> {
            // This button is visible only in mode 1, so it logs the page-2 event. It sets no
            // success event name, so GooglePayUtil keeps whichever name was last set.
            FirebaseEventUtils.sendEvent("vip_page_2_bnt_2");
            GooglePayUtil.getInstance().pay(this, mSubType.getId(), true);
        });


        String tips_str = getString(R.string.month_txt_3);
        // Repeats the same price derivation for the tips line, which shows the price without
        // enlargement.
        SkuDetails skuDetails_2 = NetDataMgr.getInstance().getSubDetail(mSubType);
        String p_str_2 = "";
        if (skuDetails_2 != null) {
            String price = skuDetails_2.getPrice();
            price = price.replace(".00", "");
            p_str_2 = price;
        } else {
            p_str_2 = "$" + mSubType.getPrice();
        }
        tips.setText(String.format(tips_str, p_str_2));
    }


    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

        // Runs on every resume, so the countdown is recomputed each time the user returns to the
        // page.
        if (mShowType == 1) {
            open_2_tv.setVisibility(View.VISIBLE);
            free_time_tv.setVisibility(View.GONE);
        } else {
            open_2_tv.setVisibility(View.GONE);
            free_time_tv.setVisibility(View.VISIBLE);
            refreshTime();
        }

    }


    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        // A VIP user skips the retention dialog because canExit is set before onBackPressed. There
        // is no return, so in mode 2 refreshTime still runs afterwards.
        if (messageEvent.getCode() == 9999) {
            //关闭页面
            if (LocalDataMgr.getInstance().IsVip) {
                //已经购买vip,关闭页面
                canExit = true;
                onBackPressed();
            }
            if (mShowType == 2) {
                refreshTime();
            }
        }
    }

    private void refreshTime() {
        // Remaining time is FreeTimeOver minus the time elapsed since StartPlayTime, in the same
        // unit as currentTimeMillis. Example: FreeTimeOver 600000 with play started 200000 ms ago
        // shows 400000.
        long showTime = LocalDataMgr.getInstance().FreeTimeOver - (System.currentTimeMillis() - LocalDataMgr.getInstance().StartPlayTime);
        if (showTime > 0) {
            String timeStr = TimeUtils.getTimerString(showTime);
            free_time_tv.setText(timeStr);
        } else {
            // Once free time is used up, the page closes without showing the retention dialog.
            canExit = true;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (canExit) {
            super.onBackPressed();
            EventBus.getDefault().post(new MessageEvent(815));
            finish();
        } else {
            // Set before the dialog is shown, so the dismissal callback's onBackPressed takes the
            // closing branch.
            canExit = true;

            Vip1Dialog vip1Dialog = Vip1Dialog.newInstance();
            vip1Dialog.setOnDialogDismissListener(b -> {
                mActivity.onBackPressed();
            });
            vip1Dialog.show(mActivity.getSupportFragmentManager());
        }

    }

}
