/*
 * Bottom-anchored confirmation asking whether to leave. The host registers a ResultDateBack
 * through resultDate. Tapping exit dismisses the dialog and reports true. Tapping go_on or outside
 * only dismisses it, with no callback.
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

public class ExitDialog extends BaseDialogFragment {

    /**
     * Optional. While it is null, exit just closes the dialog.
     */
    private ResultDateBack mDateBack;

    public void resultDate(ResultDateBack dateBack) {
        mDateBack = dateBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_exit_edit, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);

        v.findViewById(R.id.exit).setOnClickListener(view -> {
            // Dismiss comes before the callback, so the callback runs with the dialog already
            // closing.
            dialog.dismiss();
            if (null != mDateBack) {
                mDateBack.back(true);
            }
        });
        v.findViewById(R.id.go_on).setOnClickListener(v1 -> {
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * This dialog only ever calls back with true.
     */
    public interface ResultDateBack {
        void back(boolean isGoBack);
    }
}
