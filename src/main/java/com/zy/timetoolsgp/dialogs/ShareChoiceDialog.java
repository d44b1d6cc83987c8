/*
 * Bottom-anchored sheet of share targets plus an optional save row. Each of the five targets maps
 * to a channel number from 1 to 5, which goes to the ResultDateBack set through resultDate. Every
 * accepted click, close included, then dismisses the dialog. Clicks that ViewUtils flags as
 * repeats are dropped before both the callback and the dismiss. showSave comes from the arguments
 * in onCreate and hides the save row when false.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ViewUtils;

public class ShareChoiceDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional. While it is null, taps only close the dialog.
     */
    private ResultDateBack mDateBack;

    /**
     * Stays true when the no-argument constructor leaves the arguments null.
     */
    private boolean showSave = true;

    public ShareChoiceDialog() {
    }

    /**
     * showSave goes into the arguments, so a dialog the system restores keeps it.
     */
    public ShareChoiceDialog(boolean showSave) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSave", showSave);
        setArguments(bundle);
    }

    public void resultDate(ResultDateBack dateBack) {
        mDateBack = dateBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to true, so arguments without the key still show the save row.
            showSave = getArguments().getBoolean("showSave", true);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_share_choice, null);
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
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.share_wx).setOnClickListener(this);
        contentView.findViewById(R.id.share_pyq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qqzone).setOnClickListener(this);
        contentView.findViewById(R.id.save).setOnClickListener(this);
        // GONE removes the row from the layout, so its listener can never fire.
        if (!showSave) {
            contentView.findViewById(R.id.save).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A repeat click returns early, so it neither notifies the callback nor dismisses.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        // Channels are share_wx 1, share_pyq 2, share_qq 3, share_qqzone 4 and save 5. close has
        // no case and only reaches the dismiss below.
        switch (v.getId()) {
            case R.id.share_wx:
                if (null != mDateBack) {
                    mDateBack.shareChannel(1);
                }
                break;
            case R.id.share_pyq:
                if (null != mDateBack) {
                    mDateBack.shareChannel(2);
                }
                break;
            case R.id.share_qq:
                if (null != mDateBack) {
                    mDateBack.shareChannel(3);
                }
                break;
            case R.id.share_qqzone:
                if (null != mDateBack) {
                    mDateBack.shareChannel(4);
                }
                break;
            case R.id.save:
                if (null != mDateBack) {
                    mDateBack.shareChannel(5);
                }
                break;
        }
        // Runs after the switch for every accepted click, whichever view was tapped.
        mDialog.dismiss();
    }

    /**
     * appType is one of the channel numbers 1 to 5 from the mapping in onClick.
     */
    public interface ResultDateBack {
        void shareChannel(int appType);
    }
}
