/*
 * Shows the classifies as a swipe list in which each row offers an edit button and a delete
 * button. Editing and the bottom add button both open AddNewClassifyDialog, and
 * mAddNewClassifyDialog keeps that dialog so a system picture picked later can be passed to it.
 * Deleting first moves the linked items to classify 1, then removes the classify through
 * ClassifyMgr. The list is loaded from ClassifyMgr on create and reloaded when an event with code
 * 20 arrives.
 */
package com.zy.timetoolsgp.activitys;

import android.graphics.Color;
import android.view.View;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.ClassifyLvAdapter;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.AddNewClassifyDialog;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//管理分类
public class EditClassifyActivity extends BaseActivity {
    private CustomBarViewHolder mBarViewHold;
    private SwipeMenuListView classify_lv;
    /**
     * The adapter is given this same list instance, so it is always cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<ClassifyBean> mClassifyBeans = new ArrayList<>();
    private ClassifyLvAdapter mLvAdapter = null;
    /**
     * Set just before a dialog is shown and set back to null by that dialog's dismiss callback, so
     * it is non-null only while an add or edit dialog is in use.
     */
    AddNewClassifyDialog mAddNewClassifyDialog=null;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_classify);
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColor(Color.parseColor("#F5F5F5"));
        View titleBar = findViewById(R.id.title_bar_layout);
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        mBarViewHold = new CustomBarViewHolder(titleBar);
        mBarViewHold.titleTv.setText(getString(R.string.edit_classify));
        mBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mBarViewHold.leftIv.setOnClickListener(v -> onBackPressed());
        classify_lv = rootView.findViewById(R.id.classify_lv);
        // The order of addMenuItem calls fixes the buttonIndex seen by the click listener: the
        // edit item added first is 0, the delete item added second is 1.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem editItem = new SwipeMenuItem(mContext);
            editItem.setIcon(R.mipmap.edit_white);
            editItem.setBackground(R.drawable.shape_left_c_yellow);
            editItem.setWidth(DpiUtils.dipTopx(50f));
            menu.addMenuItem(editItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
            deleteItem.setIcon(R.mipmap.delete_white);
            deleteItem.setBackground(R.drawable.red_corner_bg);
            deleteItem.setWidth(DpiUtils.dipTopx(50f));
            menu.addMenuItem(deleteItem);
        };
        classify_lv.setMenuCreator(creator);
        classify_lv.setOnMenuItemClickListener((position, menu, buttonIndex) -> {
            // Any index other than 0 is treated as delete.
            if (buttonIndex==0){
                //编辑
                mAddNewClassifyDialog= AddNewClassifyDialog.getInstance(mClassifyBeans.get(position));
                mAddNewClassifyDialog.setAddNewClassifyAction(new AddNewClassifyDialog.AddNewClassifyAction() {
                    @Override
                    public void choiceSystemPic() {
                        gotoChoiceSystemPic();
                    }

                    @Override
                    public void dismiss() {
                        // While the dialog is open this field holds it so a picked system picture
                        // can be handed to it; hadChoiceSystemPic skips a null field.
                        mAddNewClassifyDialog=null;
                    }
                });
                mAddNewClassifyDialog.show(getSupportFragmentManager());
            }else {
                ClassifyBean bean = mClassifyBeans.get(position);
                // Classifies with id below 5 cannot be deleted: id 4 only shows the toast, while
                // id 5 goes on to the delete path.
                if (bean.getId()<5){
                    ToastUtils.showToast(getString(R.string.cant_delete));
                }else{
                    //相关联的倒数日改到id为1的分类 图片暂不删除
                    List<DjsInfo> djsInfoList = DjsMg.getDjsListByClassify(mClassifyBeans.get(position).getId());
                    for (DjsInfo djsInfo:djsInfoList) {
                        djsInfo.classify_id=1;
                        Map<String,Object> map=new HashMap<>();
                        map.put("classify_id",djsInfo.classify_id);
                        SqlUtils.updateColumnByID("djs_tb",djsInfo.id,map);
                    }
                    //同步djslist下的值
                    DjsMg.reGetData();
                    // This branch never touches mClassifyBeans or the adapter; the rows shown are
                    // only reloaded by eventBusCall on code 20.
                    ClassifyMgr.getInstance().deleteClassify(bean);
                }
            }
            return false;
        });
        // Filled after the adapter's list field exists but before the adapter is built, so the
        // first draw already has the classifies with their event counts.
        mClassifyBeans.clear();
        mClassifyBeans.addAll(ClassifyMgr.getInstance().getClassifyBeansWithEventNumber());
        mLvAdapter = new ClassifyLvAdapter(mContext, mClassifyBeans, R.layout.item_left_calssify);
        classify_lv.setAdapter(mLvAdapter);
        rootView.findViewById(R.id.add_classify_ll).setOnClickListener(v -> {

            mAddNewClassifyDialog= AddNewClassifyDialog.getInstance();
            mAddNewClassifyDialog.setAddNewClassifyAction(new AddNewClassifyDialog.AddNewClassifyAction() {
                @Override
                public void choiceSystemPic() {
                    gotoChoiceSystemPic();
                }

                @Override
                public void dismiss() {
                    mAddNewClassifyDialog=null;
                }
            });
            mAddNewClassifyDialog.show(getSupportFragmentManager());

        });
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        int eventCode = event.getCode();
        // Only code 20 reloads the list; every other event code is ignored here.
        if (eventCode == 20){
            mClassifyBeans.clear();
            mClassifyBeans.addAll(ClassifyMgr.getInstance().getClassifyBeansWithEventNumber());
            mLvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hadChoiceSystemPic(String image_path) {
        super.hadChoiceSystemPic(image_path);
        // The add or edit dialog may be gone by now (dismissed, or this screen recreated).
        if (mAddNewClassifyDialog != null) mAddNewClassifyDialog.setClassify_mipmap_path(image_path);
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }
}
