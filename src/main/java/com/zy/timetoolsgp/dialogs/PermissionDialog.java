/*
 * Centered prompt that asks the user to turn on a permission setting. Tapping outside does not
 * close it. type picks the setting: 1 for notifications, 2 for the floating window. Type, title
 * and content travel in the arguments, are copied into fields in onCreate, and are bound to views
 * in onCreateDialog. "no" reports true to the listener and stores the inverse of the checkbox
 * under that type's preference key. "yes" reports false and opens the matching system settings
 * screen. Any other type skips both type-specific steps.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.interfaces.OnDialogDismissListener;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

public class PermissionDialog extends BaseDialogFragment {

    /**
     * Title and content views stay null until onCreateDialog binds them. setTitle and setContent
     * check for that.
     */
    TextView title;
    TextView content;
    int type; //1，通知设置弹窗；2悬浮窗设置弹窗；
    String titleStr;
    String contentStr;
    /**
     * Optional. It receives true for "no" and false for "yes", before the type-specific action
     * runs.
     */
    private OnDialogDismissListener mOnDialogDismissListener;

    public PermissionDialog() {
    }

    /**
     * The values go into the arguments, so a dialog the system restores keeps them. onCreate hands
     * them to the setters before any view exists; onCreateDialog applies them.
     */
    public PermissionDialog(int type, String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("content", content);
        setArguments(bundle);
    }

    public void addOnDismissListener(OnDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the no-argument constructor is used. Then type stays 0 and both
        // strings stay null, so neither button's type branch runs and the text views get null
        // text.
        if (getArguments() != null) {
            setType(getArguments().getInt("type"));
            setTitle(getArguments().getString("title"));
            setContent(getArguments().getString("content"));
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_permission, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the display width minus 60 dp converted to pixels. With centered gravity that
        // leaves about 30 dp on each side.
        lp.width = DpiUtils.getWidth() - DpiUtils.dipTopx(60);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        title = v.findViewById(R.id.title);
        content = v.findViewById(R.id.content);
        title.setText(titleStr);
        content.setText(contentStr);
        TextView no = v.findViewById(R.id.no);
        TextView yes = v.findViewById(R.id.yes);
        CheckBox checkBox = v.findViewById(R.id.checkbox);
        no.setOnClickListener(view -> {
            dialog.dismiss();
            if (mOnDialogDismissListener != null)
                mOnDialogDismissListener.dismiss(true);

            if (this.type == 1) {
                // A ticked checkbox stores false, an unticked one true. For example, ticked on a
                // type 1 dialog writes ALLOW_SHOW_NOTIFICATION = false.
                SharedPreferencesUtil.putBoolean("ALLOW_SHOW_NOTIFICATION", !checkBox.isChecked());
            } else if (this.type == 2) {
                SharedPreferencesUtil.putBoolean("ALLOW_SHOW_ALERT_WINDOW", !checkBox.isChecked());
            }
        });
        yes.setOnClickListener(view -> {
            // The dialog closes and the listener hears false before the settings screen is
            // launched.
            dialog.dismiss();
            if (mOnDialogDismissListener != null)
                mOnDialogDismissListener.dismiss(false);

            if (this.type == 1) {
                AppUtils.gotoNotificationSetting(getLifecycleActivity());
            } else if (this.type == 2) {
                AppUtils.gotoAlertWindowSetting(getLifecycleActivity());
            }
        });

        return dialog;
    }

    /**
     * These private setters are called only from onCreate, before the views exist.
     */
    private void setType(int type) {
        this.type = type;
    }

    private void setTitle(String title) {
        this.titleStr = title;
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    private void setContent(String content) {
        this.contentStr = content;
        if (this.content != null) {
            this.content.setText(content);
        }
    }
}
