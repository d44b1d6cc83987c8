/*
 * Shows a bottom sheet with a CustomPicker of minute counts from 5 to 180, and reports each new
 * pick through OnSelectDataChanged as its position and minute value. onCreateDialog fills
 * mIntegers and mStrings before initView, and the two lists stay index-aligned, so one picker
 * position indexes both. Cancel and finish only dismiss, so the caller receives the choice while
 * the user scrolls, not on finish.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.views.CustomPicker;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMinTimeDialog extends BaseDialogFragment {

    private OnSelectDataChanged mOnSelectDataChanged;

    public void setOnSelectDataChanged(OnSelectDataChanged onSelectDataChanged) {
        mOnSelectDataChanged = onSelectDataChanged;
    }

    /**
     * Minute value shown first. It is looked up in mIntegers, so it has to lie between 5 and 180
     * to be found.
     */
    private int selectMin = 1;

    /**
     * Read only in initView, so it takes effect only when called before the dialog is created.
     */
    public void setSelectMin(int selectMin) {
        this.selectMin = selectMin;
    }

    private CustomPicker mCustomPicker;

    private List<Integer> mIntegers;

    private List<String> mStrings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_min, null);
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();  //得到当前窗体
        WindowManager.LayoutParams params = window.getAttributes();  //得到窗口的布局参数
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        mIntegers = new ArrayList<>();
        mStrings = new ArrayList<>();
        // The loop gives 176 entries, with value i at index i-5. Each label is the min format
        // string filled in with i.
        for (int i = 5; i < 181; i++) {
            mIntegers.add(i);
            mStrings.add(String.format(getString(R.string.min), i));
        }
        initView();

        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(view -> mDialog.dismiss());

        contentView.findViewById(R.id.finish).setOnClickListener(view -> mDialog.dismiss());

        mCustomPicker = contentView.findViewById(R.id.min_picker);
        mCustomPicker.setList(mStrings);
        // indexOf turns a minute value into its position; for example, 30 becomes index 25.
        mCustomPicker.setCurrentIndex(mIntegers.indexOf(selectMin));
        mCustomPicker.setOnSelectedListener((pos, item) -> {
            if (mOnSelectDataChanged != null) mOnSelectDataChanged.change(pos, mIntegers.get(pos));
        });
    }

    //---------------------------------------------------------设置回调---------------------------------------------------------
    public interface OnSelectDataChanged<T> {
        void change(int pos, T item);
    }
}
