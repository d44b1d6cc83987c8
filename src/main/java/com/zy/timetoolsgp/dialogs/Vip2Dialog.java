/*
 * Shows a centred paywall dialog for the DY_8 subscription, with body text from a string resource
 * that the caller picks in newInstance. The resource id travels in the arguments Bundle and is
 * read back in onCreate along with the product details. onCreateDialog then inflates the layout,
 * and initView fills it. The close button opens a Vip1Dialog as a second offer and hands it this
 * dialog's dismiss listener, so the listener is reached only through that follow-up dialog.
 * Subscribing dismisses this dialog and starts the purchase.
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
import com.zy.timetoolsgp.util.ViewUtils;

public class Vip2Dialog extends BaseDialogFragment {
    private OnDialogDismissListener mOnDialogDismissListener;
    SubType subType = SubType.DY_8;
    SkuDetails mSkuDetails = null;
    /**
     * Default body text, overwritten in onCreate by the value stored in the arguments.
     */
    int text_id = R.string.free_tips_2;

    /**
     * onCreate dereferences getArguments(), so a dialog made with the bare constructor has no
     * Bundle and fails there; build instances here.
     */
    public static Vip2Dialog newInstance(int text_id) {
        Vip2Dialog instence = new Vip2Dialog();
        Bundle bundle = new Bundle();
        bundle.putInt("text_id", text_id);
        instence.setArguments(bundle);
        return instence;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.mOnDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkuDetails = NetDataMgr.getInstance().getSubDetail(subType);
        // The id is read from the arguments, which the fragment manager keeps when it re-creates
        // the fragment; a plain field would not survive that.
        text_id = getArguments().getInt("text_id");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_vip_2, null);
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
        ((TextView) contentView.findViewById(R.id.tips_content)).setText(getContext().getString(text_id));
        TextView tip = contentView.findViewById(R.id.tips_tv);
        String str = getString(R.string.ask_tips_3);
        if (mSkuDetails != null) {
            // Same price rule as the other dialogs: the store string minus any ".00", or else "$"
            // plus the enum price.
            tip.setText(String.format(str, mSkuDetails.getPrice().replace(".00", "")));
        } else
            tip.setText(String.format(str, "$" + subType.getPrice()));
        contentView.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();

            // Shown on the activity's fragment manager rather than this fragment's child manager,
            // so the follow-up offer outlives this dialog's dismissal.
            Vip1Dialog v3 = Vip1Dialog.newInstance();
            v3.setOnDialogDismissListener(mOnDialogDismissListener);
            v3.show(getLifecycleActivity().getSupportFragmentManager());
        });
        // Unlike close, subscribing dismisses this dialog without opening the follow-up offer,
        // then starts the DY_8 purchase.
        contentView.findViewById(R.id.openVip).setOnClickListener(v -> {
            //订阅开会员
            dismiss();
            GooglePayUtil.getInstance().pay((BaseActivity) getLifecycleActivity(), subType.getId(), true);
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only the base class's shown flag is reset here; the stored listener is not called from
        // this dialog but passed on to Vip1Dialog.
        super.onDismiss(dialog);
    }
}
