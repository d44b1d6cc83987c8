/*
 * Bottom dialog for creating a to-do item: the user types a title, may pick a date, and the add
 * button stores a BacklogBean through BacklogMgr and closes. The chosen date lives in the dateTime
 * array as {year, month, day} with a 1-based month. That array is shared by the two date pickers,
 * setDateTvTxt and addBacklog. initView must run before the soft keyboard is requested, since it
 * looks up the title field.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;

public class AddNewBacklogDialog extends BaseDialogFragment {

    EditText tittleEt;

    /**
     * Holds {year, month, day} with a 1-based month; the zero-filled initial array is replaced in
     * initView.
     */
    int[] dateTime=new int[3];

    private TextView dateTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_backlog,null);
        mDialog=new Dialog(getContext(),R.style.AddClockDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width= DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        SystemUtils.showSoftInput(tittleEt);
        return mDialog;
    }

    private void initView(){
        // Seeds the date from TimeUtils so that saving without opening a picker still has a date
        // to store.
        dateTime=TimeUtils.getNumberToadyDate();
        tittleEt=contentView.findViewById(R.id.tittle_et);
        dateTv=contentView.findViewById(R.id.date);
        dateTv.setOnClickListener(v -> showChoiceTimeDialog());
        contentView.findViewById(R.id.add_btn).setOnClickListener(v -> {
            // An empty title shows a toast and stops here, so nothing is saved and AddBacklogTimes
            // is not counted.
            if(TextUtils.isEmpty(tittleEt.getText())){
                ToastUtils.showToast(getString(R.string.tittle_is_empty));
                return;
            }
            addBacklog();
            // Counted after addBacklog, so the counter only grows for saves that passed the title
            // check.
            LocalDataMgr.getInstance().AddBacklogTimes++;
        });
    }

    private void addBacklog(){
        BacklogBean backlogBean=new BacklogBean();
        backlogBean.setName(tittleEt.getText().toString());
        backlogBean.setYear(dateTime[0]);
        backlogBean.setMonth(dateTime[1]);
        backlogBean.setDate(dateTime[2]);
        BacklogMgr.getInstance().addNewBean(backlogBean);
        dismiss();
    }

    private void showChoiceTimeDialog(){
        if(activityIsNotNull()){
            // API 24 and up uses the platform DatePickerDialog, whose callback gives a 0-based
            // month; picking March yields month 2, stored as 3. Older versions use
            // ChoiceDateDialog, whose result is passed on unchanged.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                DatePickerDialog datePickerDialog=new DatePickerDialog(getContext());
                datePickerDialog.setOnDateSetListener((view, year, month, dayOfMonth) -> setDateTvTxt(year,month+1,dayOfMonth));
                datePickerDialog.show();
            }else {
                ChoiceDateDialog choiceDateDialog=new ChoiceDateDialog();
                choiceDateDialog.setDate(TimeUtils.getNumberToadyDate());
                choiceDateDialog.show(getLifecycleActivity().getSupportFragmentManager());
                choiceDateDialog.resultDate((year, month, date) -> setDateTvTxt(year,month,date));
            }
        }
    }

    /**
     * Replaces the stored date and updates the label, showing the today string when
     * TimeUtils.isToday matches and a formatted date otherwise.
     */
    private void setDateTvTxt(int year, int month, int date){
        dateTime=new int[]{year,month,date};
        if(TimeUtils.isToday(dateTime)){
            dateTv.setText(getContext().getString(R.string.today));
        }else{
            dateTv.setText(TimeUtils.getToDoDateString(getContext(),year,month,date));
        }
    }

}
