/*
 * Second and last guide screen. Its next button opens MainActivity and finishes this screen, and
 * every key press is swallowed, so the button is the only way out.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.view.KeyEvent;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.ViewUtils;

public class GuideSecondActivity extends BaseActivity {

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_guide_second);
    }

    @Override
    public void doSomethingOnCreate() {
        hideStatusView();
        // Finishing after starting MainActivity drops the guide from the back stack. Back from the
        // main screen then leaves the app instead of coming back here.
        findViewById(R.id.next).setOnClickListener(v -> {
            startActivity(new Intent(mContext, MainActivity.class));
            GuideSecondActivity.this.finish();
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
        return true;
    }
}
