/*
 * Lets the user pick a countdown entry (DjsInfo) for the widget whose id comes in the intent,
 * listing every entry from DjsMg. Tapping an entry opens Widget2x2DsrStyleActivity with the entry
 * and the widget id (request 5565), and the add button opens EditDsrActivity (request 5564). A
 * result of 200 reloads the list after an add, or closes this screen after a style is chosen.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.sheldonchen.itemdecorations.decorations.LinearLayoutDivider;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.DsrRvAdapter;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Widget2x2DsrChoiceActivity extends BaseActivity {
    private List<DjsInfo> mDjsInfoList = new ArrayList<>();
    private DsrRvAdapter mDsrRvAdapter;
    private RecyclerView dsr_rv;
    private int widget_id = 0;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_setting2x2_dsr);
    }

    @Override
    public void doSomethingOnCreate() {
        widget_id = getIntent().getIntExtra("widget_id", 0);
        // 0 is the default for a missing extra, so without a widget id the screen closes at once.
        if (widget_id == 0) {
            onBackPressed();
            return;
        }
        AppUtils.setStatusBarMode(this, true);
        setStatusViewColorId(R.color.white);
        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder mTitleBarViewHolder = new CustomBarViewHolder(titleBar);
        mTitleBarViewHolder.titleTv.setText(R.string.choice_djs_event);
        mTitleBarViewHolder.leftIv.setVisibility(View.VISIBLE);
        mTitleBarViewHolder.leftIv.setOnClickListener(view -> onBackPressed());
        dsr_rv = rootView.findViewById(R.id.dsr_rv);
        dsr_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new LinearLayoutDivider.Builder().setDividerThickness(DpiUtils.dipTopx(10)).apply(dsr_rv);
        // The adapter holds this same list object, so onActivityResult can clear and refill it and
        // then notify the adapter.
        mDjsInfoList.addAll(DjsMg.getAllDjsList());
        mDsrRvAdapter = new DsrRvAdapter(mContext, mDjsInfoList, R.layout.list_djs_item);
        mDsrRvAdapter.setOnItemClickListener((view, pos, bean) -> {
            Intent mIntent = new Intent(mContext, Widget2x2DsrStyleActivity.class);
            mIntent.putExtra("djs_info", bean);
            mIntent.putExtra("widget_id", widget_id);
            safedk_Widget2x2DsrChoiceActivity_startActivityForResult(this, mIntent, 5565);
        });
        dsr_rv.setAdapter(mDsrRvAdapter);
        //add dsr
        rootView.findViewById(R.id.add_new).setOnClickListener(view -> {
            Intent mIntent = new Intent(this, EditDsrActivity.class);
            mIntent.putExtra("CompleteGotoPageAddDsr", 2);
            safedk_Widget2x2DsrChoiceActivity_startActivityForResult(this, mIntent, 5564);
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 200, including a cancel, leaves the screen unchanged.
        if (resultCode == 200) {
            if (requestCode == 5564) {
                mDjsInfoList.clear();
                mDjsInfoList.addAll(DjsMg.getAllDjsList());
                mDsrRvAdapter.notifyDataSetChanged();
            } else if (requestCode == 5565) {
                // The style screen has finished setting up the widget, so this chooser closes too.
                onBackPressed();
            }
        }
    }

    /**
     * Logs the call, then starts the activity for a result; a null intent is ignored.
     */
    public static void safedk_Widget2x2DsrChoiceActivity_startActivityForResult(Widget2x2DsrChoiceActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/Widget2x2DsrChoiceActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void eventBusCall(MessageEvent event) {

    }
}
