/*
 * Edits one tomato-clock entry passed in as the serializable extra "bean": its name through a text
 * field, its length through a minute picker dialog, and deletion. If the extra is missing,
 * doSomethingOnCreate backs out before any view is wired, so every handler works on a non-null
 * bean. A time change is written into the bean at once, but the bean only reaches
 * TomatoMgr.refreshBean when Save is pressed with a non-empty name. Delete passes it to
 * TomatoMgr.deleteBean and leaves.
 */
package com.zy.timetoolsgp.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.dialogs.ChoiceMinTimeDialog;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

public class EditTomatoActivity extends BaseActivity {

    private TextView timeTv;
    private EditText tittleEt;
    /**
     * Received from the caller and changed in place by the time dialog and the Save button before
     * it is handed to TomatoMgr.
     */
    private TomatoClockBean mTomatoClockBean;

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_tomato);
        setStatusViewColorId(R.color.title_bar_color);
        mTomatoClockBean = (TomatoClockBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void doSomethingOnCreate() {
        if (mTomatoClockBean == null) {
            onBackPressed();
            return;
        }
        View titleView = rootView.findViewById(R.id.title_bar_layout);
        titleView.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHolder titleHolder = new CustomBarViewHolder(titleView);
        titleHolder.titleTv.setText(R.string.tomato_clock);
        titleHolder.leftIv.setVisibility(View.VISIBLE);
        titleHolder.leftIv.setOnClickListener(v -> onBackPressed());
        titleHolder.rightTv.setText(mContext.getString(R.string.save));
        titleHolder.rightTv.setPadding(DpiUtils.dipTopx(5),DpiUtils.dipTopx(2),DpiUtils.dipTopx(5),DpiUtils.dipTopx(2));
        titleHolder.rightTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        titleHolder.rightTv.setBackgroundResource(R.drawable.shape_c12_green);
        titleHolder.rightTv.setVisibility(View.VISIBLE);
        // This listener reads tittleEt, which is only assigned further down. That works because a
        // click can only arrive after this method has returned.
        titleHolder.rightTv.setOnClickListener(v -> {
            // An empty title blocks the save, and any time picked so far stays only in the
            // in-memory bean. No TomatoMgr call is made on this path.
            if (TextUtils.isEmpty(tittleEt.getText())) {
                ToastUtils.showToast(mContext.getString(R.string.tittle_is_empty));
            } else {
                mTomatoClockBean.setName(tittleEt.getText().toString());
                TomatoMgr.getInstance().refreshBean(mTomatoClockBean);
                onBackPressed();
            }
        });

        tittleEt = rootView.findViewById(R.id.tittle_et);
        timeTv = rootView.findViewById(R.id.time_tv);
        tittleEt.setText(mTomatoClockBean.getName());
        // The stored time is in milliseconds and is shown in whole minutes. For example, 1500000 /
        // 60000 shows 25, and any leftover seconds are dropped by the integer division.
        timeTv.setText(String.format(mContext.getString(R.string.min),mTomatoClockBean.getTime()/(1000*60)));
        rootView.findViewById(R.id.time_ll).setOnClickListener(v -> {
            ChoiceMinTimeDialog timeDialog = new ChoiceMinTimeDialog();
            timeDialog.setSelectMin((int) (mTomatoClockBean.getTime()/(1000*60)));
            // The dialog reports minutes, which are turned back into milliseconds, e.g. 25 becomes
            // 1500000. Only the bean and the label change here; nothing is saved until Save.
            timeDialog.setOnSelectDataChanged((ChoiceMinTimeDialog.OnSelectDataChanged<Integer>) (index, data) -> {
                mTomatoClockBean.setTime(data*60*1000);
                timeTv.setText(String.format(mContext.getString(R.string.min),data));
            });
            timeDialog.show(getSupportFragmentManager());
        });
        // Delete acts at once, with no Save needed and no empty-title check.
        rootView.findViewById(R.id.delete).setOnClickListener(v -> {
            TomatoMgr.getInstance().deleteBean(mTomatoClockBean);
            onBackPressed();
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
