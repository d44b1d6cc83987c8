/*
 * Centered update prompt that logs analytics events across its life: one when the dialog is built,
 * one when update is tapped, and one when it closes without an update tap. The update handler sets
 * hadClickUpdate before calling dismiss, so onDismiss can tell the two ways out apart.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;

public class NewVersionDialog extends BaseDialogFragment {

    public static NewVersionDialog newInstance() {
        return new NewVersionDialog();
    }

    /**
     * Only the update button sets this. onDismiss reads it to decide whether to log a dismiss
     * event.
     */
    boolean hadClickUpdate = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Logged each time the dialog is built, including rebuilds after the fragment is
        // recreated.
        FirebaseEventUtils.sendEvent("show_update_dialog");
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.fragment_update, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);

        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        mWindow.setAttributes(params);

        initView();
        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.update).setOnClickListener(v -> {
            // Must be set before dismiss below, because dismiss leads to onDismiss, which reads
            // this flag.
            hadClickUpdate = true;
            FirebaseEventUtils.sendEvent("click_update");
            AppUtils.skipToAppDetail(getLifecycleActivity());
            dismiss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers tapping outside, Back, and any other close that did not go through the update
        // button.
        if (!hadClickUpdate) {
            FirebaseEventUtils.sendEvent("click_dismiss");
        }
    }
}
