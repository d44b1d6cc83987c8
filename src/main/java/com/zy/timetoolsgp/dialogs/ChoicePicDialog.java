/*
 * Shows a bottom-sheet grid of avatar images and reports the user's pick through ResultDateBack.
 * Grid position 0 asks the host for a system picture, and position 1 is a plain selectable item.
 * Positions from 2 upward map to head_id entries, and each entry's locked state is read from
 * preferences under an UNLOCK_ID key. A locked entry is unlocked by a rewarded video, either
 * through the ad callback or an EventBus message; both paths end in getReward, which saves the
 * flag and selects the item. Finish reports select_id minus 2, and cancel reports nothing.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.PicGridAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoicePicDialog extends BaseDialogFragment {
    /**
     * Avatar resources in order; entry k is unlocked by the preference key UNLOCK_ID plus k+1, so
     * head_id[0] uses UNLOCK_ID1 and head_id[20] uses UNLOCK_ID21.
     */
    public static Integer[] head_id = {R.mipmap.head_1, R.mipmap.head_2, R.mipmap.head_3, R.mipmap.head_4, R.mipmap.head_5,
            R.mipmap.head_6, R.mipmap.head_7, R.mipmap.head_8, R.mipmap.head_9, R.mipmap.head_10, R.mipmap.head_11,
            R.mipmap.head_12, R.mipmap.head_13, R.mipmap.head_14, R.mipmap.head_15, R.mipmap.head_16, R.mipmap.head_17,
            R.mipmap.head_18,R.mipmap.head_19,R.mipmap.head_20,R.mipmap.head_21};
    private GridView lGridView;
    /**
     * Grid position, not a head_id index. It starts at 1, so finishing without any tap reports 1 -
     * 2 = -1 to picPath.
     */
    public int select_id = 1;
    PicGridAdapter mGridAdapter;
    private ResultDateBack mDateBack;
    private int itemWidth;
    private ArrayList<Boolean> isUnlockList;
    /**
     * head_id index waiting for a reward. It is set when a locked item is tapped and read by
     * getReward, which may run later from either reward path.
     */
    private int unlockId = -1;

    public void resultDate(ResultDateBack dateBack) {
        this.mDateBack = dateBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so reward events with code 501 reach onEvent
        // for as long as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_choice_pic, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DpiUtils.getWidth();
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
        initView();
        return mDialog;
    }

    private void initView() {
        // Four columns with five 20dp gaps around and between them. On a 1080 px screen where 20dp
        // is 60 px, (1080 - 300) / 4 = 195 px per item.
        itemWidth = (DpiUtils.getWidth() - DpiUtils.dipTopx(20) * 5) / 4;
        lGridView = contentView.findViewById(R.id.pic_gv);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lGridView.getLayoutParams();
        // Sizes the grid to three rows plus four gaps, e.g. 195 * 3 + 60 * 4 = 825 px.
        int height = itemWidth * 3 + DpiUtils.dipTopx(20) * 4;
        linearParams.height = height;
        lGridView.setLayoutParams(linearParams);

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mDateBack != null) {
                    // Turns the grid position back into a head_id index; position 5 reports 3,
                    // meaning head_id[3].
                    mDateBack.picPath(select_id - 2);
                }
            }
        });
        initList(itemWidth, lGridView);

    }

    private void initList(int width, GridView lGridView) {
        ArrayList<Integer> mIdList = new ArrayList<>();
        isUnlockList = new ArrayList<>();

        for (int i = 0; i < head_id.length; i++) {
            mIdList.add(head_id[i]);
            // The locked state is read again from preferences on every build, so unlocks saved by
            // getReward appear after a rebuild.
            isUnlockList.add(SharedPreferencesUtil.getBoolean("UNLOCK_ID"+(i+1), false));
        }
        LogUtil.d("isUnlockList="+isUnlockList);

        mGridAdapter = new PicGridAdapter(getContext(), mIdList,isUnlockList, width);
        mGridAdapter.selectId = select_id;
        lGridView.setAdapter(mGridAdapter);
        lGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position 0 hands off to the host to pick a system picture and leaves select_id
            // unchanged.
            if (i == 0) {
                FirebaseEventUtils.sendEvent("click_db_edit_custom_pic");
                if (mDateBack != null) {
                    mDateBack.getSystemPic();
                }
            } else if (i == 1) {
                // Position 1 needs no unlock and only moves the selection on the existing adapter.
                select_id = i;
                mGridAdapter.selectId = i;
                mGridAdapter.notifyDataSetChanged();
            }
            else {//默认图片
                FirebaseEventUtils.sendEvent("click_db_edit_vip_pic");
                if (isUnlockList.get(i-2)){//对应isUnlockList下标实际-2
                    select_id = i;
                    // Rebuilding creates a new adapter that is given the new select_id, whereas
                    // the other branches update the existing adapter in place.
                    initList(itemWidth, lGridView);
                }else {//未解锁
                    // Kept so the later reward, arriving from the callback below or from onEvent,
                    // knows which entry to unlock; position 5 stores 3.
                    unlockId = i-2;
                    FirebaseEventUtils.sendEvent("reward_show_by_pic");
                    AppLovinAdUtil.getInstance().showRewardVideos(getLifecycleActivity(), isRewardValidated -> {
                        if (isRewardValidated){
                            // Only a validated reward unlocks the entry; otherwise the item stays
                            // locked and select_id is unchanged.
                            getReward();
                        }
                    });
                }
            }
        });
    }

    //接收激励视频解锁事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // Code 501 counts as a finished reward and unlocks the entry recorded in unlockId.
        if (messageEvent.getCode() == 501){
            getReward();
        }
    }

    private void getReward(){
        // 看完激励视频获得解锁并且设置为已解锁状态
        LogUtil.d("获得激励视频奖励:"+unlockId);
        SharedPreferencesUtil.putBoolean("UNLOCK_ID" + (unlockId+1), true);
        // Converts back to a grid position; head_id index 3 becomes position 5, which matches the
        // i-2 mapping in the click handler.
        select_id = unlockId+2;//对应初始化中的i（位置+1）
        // 刷新
        isUnlockList = new ArrayList<>();
        for (int i=0;i<head_id.length;i++){
            isUnlockList.add(SharedPreferencesUtil.getBoolean("UNLOCK_ID"+(i+1), false));
        }
        mGridAdapter.selectId = select_id;
        // Gives the existing adapter a fresh list read from preferences, so the unlock shows
        // without recreating the adapter.
        mGridAdapter.setBooleans(isUnlockList);
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtil.d("选择图片弹窗消失");
    }

    public interface ResultDateBack {
        void picPath(int dataPath);

        void getSystemPic();

    }
}
