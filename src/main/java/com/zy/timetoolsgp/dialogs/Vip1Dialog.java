/*
 * Shows a centred paywall dialog that offers the DY_8 subscription, with a price line, a close
 * button and a subscribe button. onCreate looks up the store details for DY_8. onCreateDialog then
 * builds the window, inflates the layout and calls initView, which reads those details, so
 * onCreate must run first. The subscribe button starts a purchase on the host activity through the
 * GooglePayUtil singleton, and every dismissal reports to the optional listener.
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
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.BaseActivity;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.interfaces.OnDialogDismissListener;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.ViewUtils;

public class Vip1Dialog extends BaseDialogFragment {
    private OnDialogDismissListener mOnDialogDismissListener;
    /**
     * The product this dialog sells; both the price text and the purchase id come from it.
     */
    SubType subType = SubType.DY_8;
    /**
     * Store details for subType, or null when NetDataMgr has none; null makes initView fall back
     * to the enum's fixed price.
     */
    SkuDetails mSkuDetails = null;

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.mOnDialogDismissListener = onDialogDismissListener;
    }

    public static Vip1Dialog newInstance() {
        Vip1Dialog instence = new Vip1Dialog();
        return instence;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkuDetails = NetDataMgr.getInstance().getSubDetail(subType);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Logs an impression event each time a dialog window is built.
        FirebaseEventUtils.sendEvent("vip_page_4");
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_vip_1, null);
        mDialog.setContentView(contentView);
        // Tapping outside also ends in onDismiss, so the listener hears about that too.
        mDialog.setCanceledOnTouchOutside(true);
         /* 设置window属性 */
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        initView();
        return mDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDialogDismissListener != null) {
            // The value is always true, whichever way the dialog was closed.
            mOnDialogDismissListener.dismiss(true);
        }
    }

    private void initView() {
        ViewUtils.fingerAnim(contentView.findViewById(R.id.finger_iv));
        TextView tip = contentView.findViewById(R.id.tips_tv);
        String str = getString(R.string.ask_tips_3);
        if (mSkuDetails != null) {
            // Any ".00" is removed from the store price, so "$0.99" stays as it is while "$1.00"
            // becomes "$1".
            tip.setText(String.format(str, mSkuDetails.getPrice().replace(".00", "")));
        } else
            tip.setText(String.format(str, "$" + subType.getPrice()));
        contentView.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });
        contentView.findViewById(R.id.openVip).setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("vip_page_4_btn");
            // The success event name is set on the singleton before pay, and the dialog stays open
            // while the purchase runs.
            GooglePayUtil.getInstance().setFirebeseEventName("vip_page_4_success");
            GooglePayUtil.getInstance().pay((BaseActivity) getLifecycleActivity(), subType.getId(), true);
        });
    }
}
