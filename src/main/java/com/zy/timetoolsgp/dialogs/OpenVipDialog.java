/*
 * Bottom-anchored purchase sheet. Each row passes a fixed product id to the ChoicePayIdListener
 * and then closes the dialog. item1 is always wired to "dy_3". item2 and item3 get a price label
 * and a click handler only when NetDataMgr's SKU details list is non-empty. They use entries 0 and
 * 1 of that list. Otherwise they keep their layout text and tapping them does nothing.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;

public class OpenVipDialog extends BaseDialogFragment {

    int type = 1;
    /**
     * The host sets this through setChoicePayIdListener before any row is tapped. The click
     * handlers call it directly.
     */
    private ChoicePayIdListener mChoicePayIdListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setChoicePayIdListener(ChoicePayIdListener payIdListener) {
        mChoicePayIdListener = payIdListener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_open_vip, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        initView();

        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.item1).setOnClickListener(v -> {
            mChoicePayIdListener.pay("dy_3");
            dismiss();
        });
        TextView item2 = contentView.findViewById(R.id.item2);
        // The label is the string resource, a space, then the SKU price. With format "%s %s",
        // label L and price P give "L P".
        if (!NetDataMgr.getInstance().getSkuDetailsList().isEmpty()) {
            item2.setText(String.format("%s %s", getString(R.string.vip_txt_2), NetDataMgr.getInstance().getSkuDetailsList().get(0).getPrice()));
            item2.setOnClickListener(v -> {
                mChoicePayIdListener.pay("dy_1");
                dismiss();
            });
            TextView item3 = contentView.findViewById(R.id.item3);
            // item3 pairs the second SKU entry's price with payment id "dy_2". item2 pairs the
            // first entry with "dy_1".
            item3.setText(String.format("%s %s", getString(R.string.vip_txt_3), NetDataMgr.getInstance().getSkuDetailsList().get(1).getPrice()));
            item3.setOnClickListener(v -> {
                mChoicePayIdListener.pay("dy_2");
                dismiss();
            });
        }
    }

    public interface ChoicePayIdListener {
        void pay(String payId);
    }
}
