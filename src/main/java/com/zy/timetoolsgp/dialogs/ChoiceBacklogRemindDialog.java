/*
 * Shows a full-width bottom sheet with the dialog_anim animation, holding a BacklogRemindPicker
 * and cancel/finish buttons for choosing a reminder type id. The field type is the shared state:
 * setType seeds it, the picker's listener overwrites it on each selection, and finish passes it to
 * ResultDateBack.remindType. setType works both before and after onCreateDialog. initView pushes
 * the stored type into the picker, and later calls update the picker directly.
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
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.views.BacklogRemindPicker;

public class ChoiceBacklogRemindDialog extends BaseDialogFragment {

    private ResultDateBack mDateBack;
    /**
     * Id of the currently picked reminder type. Cancel leaves it at the last pick, so reopening
     * the same instance shows that choice.
     */
    int type = 0;//当前选择类型

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    private BacklogRemindPicker mRemindPicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_backlog_remind, null);
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        // Touching outside closes the dialog the same way cancel does, with no callback.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();  //得到当前窗体
        WindowManager.LayoutParams params = window.getAttributes();  //得到窗口的布局参数
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        initView(contentView);


        return mDialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> mDialog.dismiss());

        view.findViewById(R.id.finish).setOnClickListener(view1 -> {
            mDialog.dismiss();
            // Only finish reports the choice; cancel dismisses without calling back.
            if (mDateBack!=null)mDateBack.remindType(type);
        });

        mRemindPicker = view.findViewById(R.id.remind_picker);
        mRemindPicker.setSelectedId(type);
        mRemindPicker.setOnSelectedListener(id -> type = id);
    }

    public void setType(int t) {
        type = t;
        LogUtil.d("设置初始类型：" + type);
        if (mRemindPicker != null) mRemindPicker.setSelectedId(type);
    }

    //---------------------------------------------------------设置回调---------------------------------------------------------
    public interface ResultDateBack {
        void remindType(int type);
    }
}
