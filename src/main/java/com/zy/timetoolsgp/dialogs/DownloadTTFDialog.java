/*
 * Shows a full-window percentage progress dialog that tapping outside or pressing Back cannot
 * close. The host creates it with newInstance and pushes values through setProgress, which stores
 * the number and updates the text view once onCreateDialog has bound it.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;

public class DownloadTTFDialog extends BaseDialogFragment {

    /**
     * Shown as-is with "%" appended, with no range check, so setProgress(150) displays "150%".
     */
    private int progress = 0;
    private TextView progressTv;

    /**
     * May be called before the dialog exists: the value is always stored, and onCreateDialog
     * shows it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressTv != null) {
            progressTv.setText(this.progress + "%");
        }
    }

    public static DownloadTTFDialog newInstance() {
        return new DownloadTTFDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_download_ttf, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes that key, so Back leaves the dialog open. Other
        // keys return false and get default handling.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        Window mWindow = mDialog.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // The window takes the size reported by DpiUtils. If getWindow returns null, the
            // default size stays.
            params.width = DpiUtils.getWidth();
            params.height = DpiUtils.getHeight();
            mWindow.setAttributes(params);
        }
        progressTv = contentView.findViewById(R.id.progress_tv);
        // Shows any progress value set before the view existed.
        progressTv.setText(progress + "%");
        return mDialog;
    }
}
