/*
 * Edits one BacklogBean passed in the "bean" extra: its name, date, time and reminder type. Each
 * picker writes straight into mBean and updates its label, and a changed date or time clears the
 * ring flag so the item can ring again. Save rejects an empty title, then passes mBean to
 * BacklogMgr.refreshBean; Delete passes it to deleteBean, and both then go back. Only those two
 * buttons call BacklogMgr.
 */
package com.zy.timetoolsgp.activitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.dialogs.ChoiceBacklogRemindDialog;
import com.zy.timetoolsgp.dialogs.ChoiceDateDialog;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;
import com.zy.timetoolsgp.views.BacklogRemindPicker;

public class EditBacklogActivity extends BaseActivity {

    private EditText tittleEt;
    private TextView dateTv;
    private TextView timeTv;
    private TextView remindTv;

    private BacklogBean mBean;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_backlog);
        setStatusViewColorId(R.color.title_bar_color);
        // Read here so doSomethingOnCreate can leave at once when the extra is missing.
        mBean = (BacklogBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void doSomethingOnCreate() {
        if(mBean == null){
            onBackPressed();
            return;
        }
        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        titleBar.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHolder holder = new CustomBarViewHolder(titleBar);
        holder.titleTv.setText(mContext.getString(R.string.to_do));
        holder.leftIv.setVisibility(View.VISIBLE);
        holder.leftIv.setOnClickListener(v -> onBackPressed());
        holder.rightTv.setText(mContext.getString(R.string.save));
        holder.rightTv.setPadding(DpiUtils.dipTopx(5), DpiUtils.dipTopx(2), DpiUtils.dipTopx(5), DpiUtils.dipTopx(2));
        holder.rightTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        holder.rightTv.setBackgroundResource(R.drawable.shape_c12_green);
        holder.rightTv.setVisibility(View.VISIBLE);
        holder.rightTv.setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("click_db_edit_complete");
            // Only an empty title is rejected; a title of spaces passes.
            if(TextUtils.isEmpty(tittleEt.getText())){
                ToastUtils.showToast(mContext.getString(R.string.tittle_is_empty));
                return ;
            }
            mBean.setName(tittleEt.getText().toString());
            BacklogMgr.getInstance().refreshBean(mBean);
            onBackPressed();
        });
        rootView.findViewById(R.id.delete).setOnClickListener(v -> {
            BacklogMgr.getInstance().deleteBean(mBean);
            onBackPressed();
        });
        tittleEt = rootView.findViewById(R.id.tittle_et);
        dateTv = rootView.findViewById(R.id.date_tv);
        timeTv = rootView.findViewById(R.id.time_tv);
        remindTv = rootView.findViewById(R.id.remind_tv);

        tittleEt.setText(mBean.getName());
        // The bean stores a 1-based month, which is the form getToDoDateString receives.
        dateTv.setText(TimeUtils.getToDoDateString(mContext,mBean.getYear(),mBean.getMonth(), mBean.getDate()));
        String time = mContext.getString(R.string.nothing);
        if(mBean.hadSetTime()){
            // Zero-padded to HH:mm, e.g. hour 7 and minute 5 give "07:05"; without a set time the
            // label shows the "nothing" string.
            time = (mBean.getHour() < 10 ? "0" + mBean.getHour(): String.valueOf(mBean.getHour())) + ":" + (mBean.getMin() < 10 ? "0" + mBean.getMin(): String.valueOf(mBean.getMin()));
        }
        timeTv.setText(time);
        String remind = mContext.getString(R.string.nothing);
        // Types 1 to 4 have their own labels; any other value, including 0, shows the "nothing"
        // string.
        switch (mBean.getRemind_type()){
            case 1:
                remind = mContext.getString(R.string.remind_type_1);
                break;
            case 2:
                remind = mContext.getString(R.string.remind_type_2);
                break;
            case 3:
                remind = mContext.getString(R.string.remind_type_3);
                break;
            case 4:
                remind = mContext.getString(R.string.remind_type_4);
                break;
            default:
                break;
        }
        remindTv.setText(remind);
        rootView.findViewById(R.id.date_ll).setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("click_db_edit_date");
            // The DatePickerDialog constructor that takes only a context needs API 24. Older
            // devices use ChoiceDateDialog instead. Both open at the stored date.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                DatePickerDialog date = new DatePickerDialog(this);
                // DatePickerDialog uses 0-based months, so stored month 3 opens as 2, and a picked
                // sMonth of 2 is saved back as 3.
                date.updateDate(mBean.getYear(), mBean.getMonth() - 1, mBean.getDate());
                date.setOnDateSetListener((datePicker, sYear, sMonth, sDay)->{
                    int currentMonth = sMonth + 1;
                    // The ring flag is cleared only when the picked date differs from the stored
                    // one.
                    if(sYear != mBean.getYear() || currentMonth != mBean.getMonth() || sDay != mBean.getDate()){
                        mBean.setRing(false);
                    }
                    mBean.setYear(sYear);
                    mBean.setMonth(currentMonth);
                    mBean.setDate(sDay);
                    dateTv.setText(TimeUtils.getToDoDateString(mContext,sYear,currentMonth,sDay));
                });
                date.show();
            } else {
                ChoiceDateDialog dateDialog = new ChoiceDateDialog();
                dateDialog.show(getSupportFragmentManager());
                // ChoiceDateDialog gets and returns the 1-based month directly, so no offset is
                // applied here.
                dateDialog.setDate(new int[]{
                        mBean.getYear(),
                        mBean.getMonth(),
                        mBean.getDate()
                });
                dateDialog.resultDate((y, m, d)->{
                    if(y != mBean.getYear() || m != mBean.getMonth() || d != mBean.getDate()){
                        mBean.setRing(false);
                    }
                    mBean.setYear(y);
                    mBean.setMonth(m);
                    mBean.setDate(d);
                    dateTv.setText(TimeUtils.getToDoDateString(mContext,y,m,d));
                });
            }
        });
        rootView.findViewById(R.id.time_ll).setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("click_db_edit_time");
            // A 24-hour picker opens at the stored hour and minute; the ring flag is cleared only
            // when either one changes.
            new TimePickerDialog(mContext, (timePicker, hourOfDay, minute) -> {
                if(hourOfDay != mBean.getHour() || minute != mBean.getMin()){
                    mBean.setRing(false);
                }
                mBean.setHour(hourOfDay);
                mBean.setMin(minute);
                String pickedTime = (hourOfDay < 10 ? "0" + hourOfDay: String.valueOf(hourOfDay)) + ":" + (minute < 10 ? "0" + minute: String.valueOf(minute));
                timeTv.setText(pickedTime);
            }, mBean.getHour(), mBean.getMin(), true).show();
        });
        rootView.findViewById(R.id.remind_ll).setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("click_db_edit_remind");
            ChoiceBacklogRemindDialog remindDialog = new ChoiceBacklogRemindDialog();
            remindDialog.setType(mBean.getRemind_type());
            remindDialog.show(getSupportFragmentManager());
            remindDialog.resultDate(type -> {
                mBean.setRemind_type(type);
                // The new type indexes BacklogRemindPicker.remind_types, so it must fall within
                // that array.
                remindTv.setText(mContext.getString(BacklogRemindPicker.remind_types[type]));
                // Any reminder other than 0 triggers AppUtils.checkAlertWindow.
                if(type != 0){
                    // 检测是否有弹窗权限
                    AppUtils.checkAlertWindow(mActivity);
                }
            });
        });
    }

    @Override
    public void eventBusCall(MessageEvent event) {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
