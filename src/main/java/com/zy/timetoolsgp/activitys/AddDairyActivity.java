/*
 * Lets the user write or edit the text of one diary entry that belongs to a countdown item. The
 * caller passes a DairyBean under "BEAN" and a DjsInfo under "INFO". BaseActivity first calls
 * setRootView, which inflates the layout and finds the views, and then doSomethingOnCreate, which
 * fills those views from the two extras. The header shows how many days lie between the entry's
 * date and the target date, with the number highlighted. Saving copies the typed text into the
 * bean, hands the bean to DairyMgr, and returns result code 200, which DairyActivity uses to
 * reload its list.
 */
package com.zy.timetoolsgp.activitys;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.manager.DairyMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;

//添加日记
public class AddDairyActivity extends BaseActivity {

    private EditText mEditText;
    private DairyBean mDairyBean;
    private DjsInfo mDjsInfo;
    private TextView mTittleTv;
    private TextView mTittle2Tv;
    private TextView mTimeTv;
    /**
     * Signed number of days from the entry date to the target date: positive while the target is
     * still ahead, negative once it has passed, and zero on the same day.
     */
    private int days;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_add_dairy);
        //返回按钮
        rootView.findViewById(R.id.left_iv).setOnClickListener(view -> onBackPressed());

        //确定按钮
        rootView.findViewById(R.id.right_iv).setOnClickListener(view -> save());

        mTittleTv = rootView.findViewById(R.id.title_tv);
        mTittle2Tv = rootView.findViewById(R.id.tittle_tv_2);
        mTimeTv = rootView.findViewById(R.id.time_tv);
        mEditText = rootView.findViewById(R.id.dairy_et);

        // Requesting focus during setup puts the cursor in the text box as soon as the screen
        // opens.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires an analytics event on every text change, so each typed or deleted
                // character sends one event.
                FirebaseEventUtils.sendEvent("dsr_detail_dairy_add_text");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColorId(R.color.white);
        mDairyBean = (DairyBean) getIntent().getSerializableExtra("BEAN");
        mDjsInfo = (DjsInfo) getIntent().getSerializableExtra("INFO");

        // Both extras are required. Without them the screen closes at once, and the return skips
        // all the view setup below, which reads both objects.
        if (mDairyBean == null || mDjsInfo == null) {
            LogUtil.e("数据不全，返回");
            onBackPressed();
            return;
        }

        if (!TextUtils.isEmpty(mDairyBean.getContent())) {
            mEditText.setText(mDairyBean.getContent());
            // Places the cursor after the loaded text so that editing continues at the end.
            mEditText.setSelection(mDairyBean.getContent().length());
        }
        mTittleTv.setText(mDairyBean.tittle);

        mTittle2Tv.setText(TimeUtils.getDairyDateString(mContext, mDairyBean.getDairyDates()[0], mDairyBean.getDairyDates()[1], mDairyBean.getDairyDates()[2]));
        String title = mDjsInfo.title;

        // Both dates are padded to five values with zero hour and minute, so the difference counts
        // whole days. For example, an entry on day 10 and a target on day 15 of the same month
        // give days = 5.
        int[] dairyDate = new int[]{mDairyBean.getDairyDates()[0], mDairyBean.getDairyDates()[1], mDairyBean.getDairyDates()[2], 0, 0};
        int[] targetDate = new int[]{mDairyBean.getTargetDates()[0], mDairyBean.getTargetDates()[1], mDairyBean.getTargetDates()[2], 0, 0};
        int dairyDayNumber = TimeUtils.getDayNumberToSomeDay(dairyDate);
        days = TimeUtils.getDayNumberToSomeDay(targetDate) - dairyDayNumber;

        String dayUnit = getString(R.string.date);
        String result;
        // The sign of days picks the wording: zero gives "is today", a positive value gives "is
        // still N", and a negative value gives "had past N". The number shown is always the
        // absolute value.
        if (days == 0) {
            result = title + " " + mContext.getString(R.string.is_today);
        } else if (days > 0) {
            result = title + " " + mContext.getString(R.string.is_still) + " " + Math.abs(days) + " " + dayUnit;
        } else {
            result = title + " " + mContext.getString(R.string.had_past) + " " + Math.abs(days) + " " + dayUnit;
            // A target that has already passed also gets a different input hint.
            mEditText.setHint(getString(R.string.dairy_tips_3));
        }

        if (days != 0) {
            // Searched after the title, which may hold the same digits.
            int index = result.indexOf(String.valueOf(Math.abs(days)), title.length());
            SpannableString spStr = new SpannableString(result);
            // The red span starts at the number and ends where the unit text begins, so it covers
            // the digits and the space after them, but not the unit.
            spStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), index, result.length() - dayUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The 17sp size span starts at the number and ends one character before the end of the
            // string.
            spStr.setSpan(new AbsoluteSizeSpan(DpiUtils.sp2px(17)), index, result.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTimeTv.setText(spStr);
        } else {
            mTimeTv.setText(result);
        }
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    private void save() {
        // Order matters here: the text is copied into the bean before DairyMgr stores it, and
        // setResult(200) comes before onBackPressed so the caller receives the result when this
        // screen finishes.
        FirebaseEventUtils.sendEvent("dsr_detail_dairy_save");
        mDairyBean.setContent(mEditText.getText().toString());
        DairyMgr.addDairy(mDairyBean);
        ToastUtils.showToast(getString(R.string.save_successful));
        setResult(200);
        onBackPressed();
    }
}
