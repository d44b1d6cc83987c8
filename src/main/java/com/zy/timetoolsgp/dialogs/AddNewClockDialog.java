/*
 * Bottom dialog for creating a tomato clock: the user enters a title and picks a length of 25, 35
 * or 45 minutes, or a custom length from ChoiceMinTimeDialog. selectIndex keeps the four radio
 * buttons mutually exclusive and sets time in minutes. The add button builds a TomatoClockBean
 * with a random background index and the time in milliseconds. It posts the bean on the default
 * EventBus as message 804 instead of storing it here.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AddNewClockDialog extends BaseDialogFragment {

    EditText tittleEt;

    /**
     * Preset minutes for radio indexes 0 to 2; index 3 is the custom button and has no entry here.
     */
    private int[] times=new int[]{25,35,45};
    /**
     * The current length in minutes, set by a preset or the custom picker and converted only when
     * the bean is built.
     */
    private int time=0;

    /**
     * The order matches the indexes passed to selectIndex: 25, 35, 45, custom.
     */
    RadioButton[] mRadioButtons=new RadioButton[4];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        contentView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_clock,null);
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
        tittleEt=contentView.findViewById(R.id.tittle_et);
        RadioButton mRadioButton_25=contentView.findViewById(R.id.time_25_rb);
        RadioButton mRadioButton_35=contentView.findViewById(R.id.time_35_rb);
        RadioButton mRadioButton_45=contentView.findViewById(R.id.time_45_rb);
        RadioButton mRadioButton_custom=contentView.findViewById(R.id.time_custom_rb);

        mRadioButtons[0]=mRadioButton_25;
        mRadioButtons[1]=mRadioButton_35;
        mRadioButtons[2]=mRadioButton_45;
        mRadioButtons[3]=mRadioButton_custom;

        mRadioButton_25.setOnClickListener(v -> selectIndex(0));
        mRadioButton_35.setOnClickListener(v -> selectIndex(1));
        mRadioButton_45.setOnClickListener(v -> selectIndex(2));
        mRadioButton_custom.setOnClickListener(v -> selectIndex(3));

        // Selecting index 0 on open makes 25 minutes the default, so time starts at 25 rather than
        // the initializer's 0.
        mRadioButton_25.setChecked(true);
        selectIndex(0);

        contentView.findViewById(R.id.add_btn).setOnClickListener(v -> {
            if(TextUtils.isEmpty(tittleEt.getText())){
                ToastUtils.showToast(getString(R.string.tittle_is_empty));
                return;
            }
            String tittle=tittleEt.getText().toString();
            TomatoClockBean tomatoClockBean=new TomatoClockBean();
            tomatoClockBean.setName(tittle);
            // Math.random() is below 1, so the cast floors to an index from 0 to size - 1; with 6
            // entries, a draw of 0.99 gives 5.
            tomatoClockBean.setBg_source_id((int) (Math.random() * TomatoMgr.BG_SOURCE_IDS.size()));
            // Converts minutes to milliseconds: 25 becomes 25 * 60 * 1000 = 1,500,000.
            tomatoClockBean.setTime(time*60*1000);
            EventBus.getDefault().post(new MessageEvent(804,tomatoClockBean));
            dismiss();
        });
    }

    private void selectIndex(int index){
        // All four states are set on every call, so exactly one button stays checked no matter
        // which one was clicked.
        mRadioButtons[0].setChecked(index==0);
        mRadioButtons[1].setChecked(index==1);
        mRadioButtons[2].setChecked(index==2);
        mRadioButtons[3].setChecked(index==3);
        // A preset also resets the custom button's label, while choosing custom keeps the previous
        // time and opens the picker.
        if(index<3){
            time=times[index];
            mRadioButtons[3].setText(R.string.custom);
        }else{
            showChoiceMinTimeDialog();
        }
    }

    //选择自定义时长
    private void showChoiceMinTimeDialog(){
        // Without an attached activity nothing opens, and the custom button stays checked with the
        // earlier time.
        if(activityIsNotNull()){
            ChoiceMinTimeDialog choiceMinTimeDialog=new ChoiceMinTimeDialog();
            // The picker opens at the current time, so after choosing the 35 preset it starts on
            // 35.
            choiceMinTimeDialog.setSelectMin(time);
            // The custom label shows the current minutes at once, so it keeps that value even if
            // the picker closes without a choice.
            mRadioButtons[3].setText(String.format(getString(R.string.min),time));
            choiceMinTimeDialog.setOnSelectDataChanged((ChoiceMinTimeDialog.OnSelectDataChanged<Integer>) (pos, minutes) -> {
                // A pick overwrites both time and the label; the pos argument is not used.
                time=minutes;
                mRadioButtons[3].setText(String.format(getString(R.string.min),time));
            });
            choiceMinTimeDialog.show(getLifecycleActivity().getSupportFragmentManager());
        }

    }

}
