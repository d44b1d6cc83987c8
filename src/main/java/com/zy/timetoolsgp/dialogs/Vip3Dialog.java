/*
 * Shows a centred paywall dialog for the DY_8 subscription. Whenever it closes, it posts message
 * code 815 on the default EventBus. onCreate fetches the product details, and initView later
 * formats them into the price line. onCreateDialog logs an impression, builds the window and calls
 * initView. The subscribe button logs events, starts the purchase on the host activity and then
 * dismisses, so code 815 is posted right after the purchase starts.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.BaseActivity;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class Vip3Dialog extends BaseDialogFragment {
    /**
     * The product this dialog sells, used for the price fallback and the purchase id.
     */
    SubType subType = SubType.DY_8;
    SkuDetails mSkuDetails = null;

    public static Vip3Dialog newInstance() {
        Vip3Dialog instence = new Vip3Dialog();
        return instence;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkuDetails = NetDataMgr.getInstance().getSubDetail(subType);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FirebaseEventUtils.sendEvent("vip_page_5");
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_vip_3, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
         /* 设置window属性 */
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        initView();
        return mDialog;
    }

    private void initView() {
        ViewUtils.fingerAnim(contentView.findViewById(R.id.finger_iv));
        TextView tip = contentView.findViewById(R.id.tips_tv);
        String str = getString(R.string.ask_tips_3);
        if (mSkuDetails != null) {
            // The store price has any ".00" removed, e.g. "$1.00" becomes "$1"; with no details
            // the enum price is shown with a "$" prefix.
            tip.setText(String.format(str, mSkuDetails.getPrice().replace(".00", "")));
        } else
            tip.setText(String.format(str, "$" + subType.getPrice()));
        contentView.findViewById(R.id.close).setOnClickListener(v -> {
            // The close button also goes through onDismiss, so 815 is posted on close, on an
            // outside tap and after subscribing alike.
            dismiss();
        });
        contentView.findViewById(R.id.openVip).setOnClickListener(v -> {
            //订阅开会员
            FirebaseEventUtils.sendEvent("vip_page_5_btn");
            GooglePayUtil.getInstance().setFirebeseEventName("vip_page_5_success");
            GooglePayUtil.getInstance().pay((BaseActivity) getLifecycleActivity(), subType.getId(), true);
            // Dismissed after pay is called, so getLifecycleActivity is read while the fragment is
            // still attached.
            dismiss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        LogUtil.d("发送通知，保存并返回");
        // Every way of closing ends here, so 815 signals that the dialog closed, not that a
        // purchase succeeded.
        EventBus.getDefault().post(new MessageEvent(815));
        super.onDismiss(dialog);
    }
}
