/*
 * Shows a bottom-sheet hour and minute picker and reports the chosen time to ResultTimeBack on
 * finish. The host may preset the time with setTime. If it has not done so by onCreate, the
 * current hour and minute from TimeUtils are used. Picker listeners write straight into hour and
 * min, and finish passes those fields on; cancel dismisses without reporting.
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
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.views.HourPicker;
import com.zy.timetoolsgp.views.MinutePicker;

public class ChoiceTimeDialog extends BaseDialogFragment {
    private ResultTimeBack mTimeBack;
    private HourPicker mHourPk;
    private MinutePicker mMinPk;
    /**
     * hour -1 marks that no time has been set; min has no such marker and stays 0 until it is
     * filled.
     */
    int hour = -1, min;

    public void resultTime(ResultTimeBack timeBack) {
        this.mTimeBack = timeBack;
    }

    public void setTime(int hour,int min){
        this.hour=hour;
        this.min=min;
        // Pickers exist only after onCreateDialog; before then the values wait in the fields and
        // initView applies them.
        if (mHourPk!=null){
            mHourPk.setSelectedHour(hour);
        }
        if (mMinPk!=null){
            mMinPk.setSelectedMinute(min);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hour -1 means setTime was not called; the current time is shown then.
        if (hour == -1) {
            int [] dates =  TimeUtils.getNumberToadyDate();
            // Indexes 3 and 4 of the TimeUtils array are used as the current hour and minute.
            hour= dates[3];
            min= dates[4];
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_time, null);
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
                // Cancel leaves the fields at the last scrolled values, so a reused instance
                // reopens at that time.
                mDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mTimeBack != null) {
                    // Reads the fields at tap time, so the callback gets the last hour and minute
                    // the pickers reported.
                    mTimeBack.time(hour, min);
                }
            }
        });

        mHourPk = contentView.findViewById(R.id.hour_picker);
        // Shows the preset or current hour; the listener below keeps the field in step with
        // scrolling.
        mHourPk.setSelectedHour(hour);
        // The lambda parameter shadows the field, so ChoiceTimeDialog.this is needed to assign the
        // field.
        mHourPk.setOnHourSelectedListener(hour -> ChoiceTimeDialog.this.hour=hour);

        mMinPk = contentView.findViewById(R.id.min_picker);
        mMinPk.setSelectedMinute(min);
        mMinPk.setOnMinuteSelectedListener(minute -> ChoiceTimeDialog.this.min=minute);

    }

    public interface ResultTimeBack {
        void time(int hour, int min);
    }
}
