/*
 * Lets the user choose a background for one countdown item, passed in as a DjsInfo under the
 * "djs_info" extra. Grid position 0 opens the system picture picker: VIP users go there directly,
 * and others only after an interstitial ad ends. The picked path arrives in hadChoiceSystemPic.
 * Any other position only marks a preset; Finish then stores that preset's image through DjsMg and
 * posts event 401 with the item id and the detail_bg_id. Cancel leaves without saving.
 */
package com.zy.timetoolsgp.activitys;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.BgGridViewAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetDetailBgActivity extends BaseActivity implements View.OnClickListener {
    GridView mGridView;
    DjsInfo mDjsInfo;
    private BgGridViewAdapter mViewAdapter;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_set_detail_bg);

        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder customBarViewHolder = new CustomBarViewHolder(titleBar);
        customBarViewHolder.bar.setBackgroundColor(Color.TRANSPARENT);
        customBarViewHolder.titleTv.setText(R.string.choice_bg);
        customBarViewHolder.leftTv.setVisibility(View.VISIBLE);
        customBarViewHolder.leftTv.setText(mContext.getString(R.string.cancel));
        customBarViewHolder.leftTv.setTextColor(ContextCompat.getColor(this, R.color.cancel_color));
        customBarViewHolder.rightTv.setVisibility(View.VISIBLE);
        customBarViewHolder.rightTv.setText(mContext.getString(R.string.finish));
        customBarViewHolder.rightTv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Both bar texts share onClick, which tells them apart by view id.
        customBarViewHolder.rightTv.setOnClickListener(this);
        customBarViewHolder.leftTv.setOnClickListener(this);

        mGridView = rootView.findViewById(R.id.bg_gv);
    }




    @Override
    public void doSomethingOnCreate() {
        // Both save paths read mDjsInfo.id, so this extra has to be present.
        mDjsInfo = (DjsInfo) getIntent().getSerializableExtra("djs_info");
        setStatusViewColorId(R.color.white);
        // Grid position p maps to entry p - 1 of getDetailBGBeanList, with position 0 being the
        // custom-picture cell, as the select_id - 1 lookups in onClick show.
        mViewAdapter = new BgGridViewAdapter(this, NetDataMgr.getInstance().getDetailBGBeanList());
        mGridView.setAdapter(mViewAdapter);
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                //自定义背景
                FirebaseEventUtils.sendEvent("click_dsr_detail_custom_bg");
                if (LocalDataMgr.getInstance().IsVip) {
                    gotoChoiceSystemPic();
                } else {
                    // For non-VIP users, the picker opens only from the ad's end callback; show
                    // does nothing.
                    AppLovinAdUtil.getInstance().showInterstitialAd(mActivity, new FullVideoListener() {
                        @Override
                        public void show() {

                        }

                        @Override
                        public void end() {
                            gotoChoiceSystemPic();
                        }
                    }, true);
                }
            } else {
                // Only records the selection for highlighting. Nothing is saved until Finish is
                // tapped.
                mViewAdapter.select_id = position;
                mViewAdapter.notifyDataSetChanged();
            }

        });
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
    public void onClick(View v) {
        // Drops rapid repeat taps so a single tap cannot save or close twice.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.left_tv:
                onBackPressed();
                break;
            case R.id.right_tv:
                // A value above 0 means a preset is selected. Example: select_id 3 stores the
                // image of list entry 2. Otherwise Finish just closes the screen.
                if (mViewAdapter.select_id > 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(mDjsInfo.id));
                    params.put("detail_bg_id", NetDataMgr.getInstance().getDetailBGBeanList().get(mViewAdapter.select_id - 1).getImg());
                    // The choice is both persisted through DjsMg and broadcast as event 401, so
                    // listeners and storage receive the same image value.
                    DjsMg.setBgIdById(String.valueOf(mDjsInfo.id), NetDataMgr.getInstance().getDetailBGBeanList().get(mViewAdapter.select_id - 1).getImg());
                    EventBus.getDefault().post(new MessageEvent(401, params));
                }
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void hadChoiceSystemPic(String path) {
        //选好了系统图片了,返回
        Map<String, String> params = new HashMap<>();
        // Here detail_bg_id carries the file path itself rather than a preset image value. The
        // event is posted before DjsMg stores the path, the reverse of the order used for a
        // preset.
        params.put("id", String.valueOf(mDjsInfo.id));
        params.put("detail_bg_id", path);
        EventBus.getDefault().post(new MessageEvent(401, params));
        DjsMg.setBgIdById(String.valueOf(mDjsInfo.id), path);
        onBackPressed();
    }
}
