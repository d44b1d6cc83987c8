/*
 * Shows a bottom-sheet date chooser made of separate year, month and day pickers, and hands the
 * chosen date to ResultDateBack.date when finish is tapped. The fields year, month and date hold
 * the current choice. setDate or onCreate seeds them, initView copies them into the pickers, and
 * each picker listener writes its own field back. A change of year or month recomputes, through
 * setDateNum, how many days the day picker offers.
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
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.views.DatePicker;
import com.zy.timetoolsgp.views.MonthPicker;
import com.zy.timetoolsgp.views.YearPicker;

public class ChoiceDateDialog extends BaseDialogFragment {

    private ResultDateBack mDateBack;

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    /**
     * Month is 1-based, since setDateNum treats 2 as February. A year of 0 means no date has been
     * given yet.
     */
    int year, month, date;

    /**
     * Expects at least three entries, in year, month, day order. Pickers that already exist are
     * moved as well, so this can be called before or after the dialog is created.
     */
    public void setDate(int[] ymd) {
        this.year = ymd[0];
        this.month = ymd[1];
        this.date = ymd[2];

        if (lYearPicker != null) lYearPicker.setSelectedYear(year);
        if (lMonthPicker != null) lMonthPicker.setSelectedMonth(month);
        if (lDatePicker != null) lDatePicker.setSelectedDate(date);
    }

    private YearPicker lYearPicker;
    private MonthPicker lMonthPicker;
    private DatePicker lDatePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to today only when setDate has not stored a nonzero year earlier.
        if (year == 0) {
            int[] today = TimeUtils.getNumberToadyDate();
            year = today[0];
            month = today[1];
            date = today[2];
            LogUtil.d("今天日期：" + year + "-" + month + "-" + date);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_date, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();  //得到当前窗体
        WindowManager.LayoutParams params = window.getAttributes();  //得到窗口的布局参数
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        initView();

        return mDialog;
    }

    private void initView() {
        contentView.findViewById(R.id.cancel).setOnClickListener(view -> mDialog.dismiss());

        contentView.findViewById(R.id.finish).setOnClickListener(view -> {
            mDialog.dismiss();
            if (mDateBack!=null)mDateBack.date(year, month, date);
        });

        lYearPicker = contentView.findViewById(R.id.year_picker);
        lYearPicker.setSelectedYear(year);
        // The lambda's year shadows the field, so setDateNum receives the new year together with
        // the field month.
        lYearPicker.setOnSelectedListener(year -> {
            this.year = year;
            setDateNum(year, month);
        });

        lMonthPicker = contentView.findViewById(R.id.month_picker);
        lMonthPicker.setSelectedMonth(month);
        lMonthPicker.setOnSelectedListener(month -> {
            this.month = month;
            setDateNum(year, month);
        });

        lDatePicker = contentView.findViewById(R.id.date_picker);
        lDatePicker.setSelectedDate(date);
        lDatePicker.setOnSelectedListener(date -> {
            LogUtil.d("日：" + date);
            this.date = date;
        });

        // Applies the day limit for the initial year and month; otherwise it would be set only
        // from the listeners.
        setDateNum(year, month);
    }

    /**
     * Sets the last day of the month using the Gregorian leap rule. For February, 2024 gives 29,
     * 1900 gives 28 because it is divisible by 100 but not by 400, and 2000 gives 29. Months 4, 6,
     * 9 and 11 give 30, and any other value gives 31.
     */
    private void setDateNum(int year, int month) {
        switch (month) {
            default:
                lDatePicker.setMaxDate(31);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                lDatePicker.setMaxDate(30);
                break;
            case 2:
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
                    lDatePicker.setMaxDate(29);
                else
                    lDatePicker.setMaxDate(28);
                break;
        }
    }

    //---------------------------------------------------------设置回调---------------------------------------------------------
    public interface ResultDateBack {
        void date(int year, int month, int day);
    }
}
