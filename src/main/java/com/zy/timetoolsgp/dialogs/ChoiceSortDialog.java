/*
 * Shows a bottom-sheet picker of sort types and hands the selection to ResultDateBack when finish
 * is pressed. The field keeps a 1-based type, while SortPicker uses 0-based ids, so conversions
 * add or subtract one. setType may run before the dialog is built, storing the value for initView,
 * or afterwards, moving the picker immediately.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.views.SortPicker;

public class ChoiceSortDialog extends BaseDialogFragment {
    private SortPicker mSortPicker;
    private ResultDateBack mDateBack;
    /**
     * The 1-based sort type, where picker id 0 corresponds to type 1. The picker listener keeps it
     * current.
     */
    int type = 1;

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_sort, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    private void initView() {

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog with no callback; type keeps whatever was scrolled to.
                mDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mDateBack != null) {
                    // The sort type is only reported on finish.
                    mDateBack.sortType(type);
                }
            }
        });

        mSortPicker = contentView.findViewById(R.id.sort_picker);
        // Moves the picker to any type preset with setType; type 4 selects picker id 3.
        mSortPicker.setSelectedId(type-1);
        mSortPicker.setOnSelectedListener(new SortPicker.OnSelectedListener() {
            @Override
            public void onSelected(int id) {
                // Back to 1-based; picker id 2 gives type 3.
                type = id+1;
            }
        });

    }

    public void setType(int type){
        this.type = type;
        LogUtil.d("设置初始类型："+type);
        // The picker is absent until onCreateDialog, so earlier calls only store the type for
        // initView.
        if (mSortPicker!=null){
            mSortPicker.setSelectedId(type-1);
        }

    }

    public interface ResultDateBack {
        void sortType(int type);
    }
}
