/*
 * Shows one of two fixed texts, chosen by the int extra "type". A value of 1, which is also the
 * default when the extra is missing, shows the privacy policy title and text; any other value
 * shows the terms of service. The back control closes the screen, and the lifecycle and permission
 * hooks are left empty.
 */
package com.zy.timetoolsgp.activitys;

import android.widget.TextView;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.views.AlignTextView;

public class AgreementActivity extends BaseActivity {

    int type = 1;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_agreement);
    }

    @Override
    public void doSomethingOnCreate() {
        statusView.setBackgroundResource(R.color.title_bar_color);

        type = getIntent().getIntExtra("type", 1);

        // These views come from activity_agreement, which BaseActivity adds into its frame before
        // this method runs, so findViewById can reach them.
        TextView titleTv = findViewById(R.id.title_tv);
        AlignTextView contentTv = findViewById(R.id.agreement_content_tv);

        findViewById(R.id.left_tv).setOnClickListener(v -> onBackPressed());
        //隐私政策
        if (type == 1) {
            titleTv.setText(getString(R.string.ysbhzc));
            contentTv.setText(R.string.ysbh);
        } else {
            titleTv.setText(getString(R.string.fwsyxy));
            contentTv.setText(R.string.syxy);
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


    @Override
    public void hadGetPermission(boolean granted, int requestCode) {

    }


    @Override
    public void hadChoiceSystemPic(String path) {

    }
}
