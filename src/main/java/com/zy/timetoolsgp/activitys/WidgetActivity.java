/*
 * Shows a static instructions screen about home-screen widgets. It colours the status view, wires
 * the title bar's back arrow to onBackPressed and sets the title text. Its event, resume and start
 * hooks do nothing.
 */
package com.zy.timetoolsgp.activitys;

import android.view.View;
import android.widget.TextView;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

/**
 * 桌面小部件说明界面
 */
public class WidgetActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_widget);
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColorId(R.color.title_bar_color);

        View titleBar = findViewById(R.id.title_bar_layout);
        CustomBarViewHolder mHolderBar = new CustomBarViewHolder(titleBar);
        mHolderBar.leftIv.setVisibility(View.VISIBLE);
        mHolderBar.leftIv.setOnClickListener(v -> onBackPressed());
        ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.widget_instructions));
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
