package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.view.KeyEvent;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.ViewUtils;

public class GuideFirstActivity extends BaseActivity {

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_guide_first);
    }

    @Override
    public void doSomethingOnCreate() {
        hideStatusView();
        // Finished once the second guide screen opens, so Back from MainActivity does not return to
        // the guide (the second screen swallows Back, so nothing returns here).
        findViewById(R.id.next).setOnClickListener(view -> {
            startActivity(new Intent(mContext, GuideSecondActivity.class));
            finish();
        });
        ViewUtils.fingerAnim(rootView.findViewById(R.id.finger_iv));
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    // 引导页屏蔽所有按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key, Back included, leaves the next button as the only way forward.
        return true;
    }
}
