/*
 * Holds the categories from classify_tb in a list kept in the reverse of the table's read order.
 * Four default categories are seeded the first time that table is empty. Each add, update or
 * delete writes to the table, then reloads or edits the list and posts MessageEvent(20). Counting
 * events per category pulls the countdown list from DjsMg.
 */
package com.zy.timetoolsgp.manager;

import android.content.Context;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 分类管理类
 */
public class ClassifyMgr {
    /**
     * Every reload clears and refills this same object rather than replacing it, so holders of the
     * reference from getClassifyBeans see updates.
     */
    private List<ClassifyBean> mClassifyBeans = new ArrayList<>();

    private static final ClassifyMgr sClassifyMgr = new ClassifyMgr();

    private ClassifyMgr() {
    }

    public static ClassifyMgr getInstance() {
        return sClassifyMgr;
    }

    /**
     * 数据初始化
     */
    public void init(Context context) {
        mClassifyBeans.clear();
        mClassifyBeans.addAll(SqlUtils.selectAllFormTable("classify_tb"));
        // Reversed so the last row the query returns comes first; refreshClassifyData does the
        // same, keeping the order consistent.
        Collections.reverse(mClassifyBeans);
        // Seeds only when the first-run flag is still true and the table is empty. The flag is
        // cleared first, so emptying the table later never re-seeds. Each addClassify reloads the
        // list, and icon paths are stored as these text names.
        if (SharedPreferencesUtil.getBoolean("First_Init_Classify", true) && mClassifyBeans.isEmpty()) {
            //初次进来无 Classify 数据
            SharedPreferencesUtil.putBoolean("First_Init_Classify", false);
            addClassify(context.getString(R.string.life), "R.mipmap.head_8");
            addClassify(context.getString(R.string.anniversary), "R.mipmap.head_7");
            addClassify(context.getString(R.string.birthday), "R.mipmap.head_5");
            addClassify(context.getString(R.string.work), "R.mipmap.head_2");
        }
        LogUtil.i("分类：" + mClassifyBeans);
    }


    /**
     * 刷新数据
     */
    public void refreshClassifyData() {
        mClassifyBeans.clear();
        mClassifyBeans.addAll(SqlUtils.selectAllFormTable("classify_tb"));
        Collections.reverse(mClassifyBeans);
        LogUtil.i("refreshClassifyData：" + mClassifyBeans);
    }


    /**
     * 获取分类数据
     *
     * @return List<ClassifyBean>
     */
    public List<ClassifyBean> getClassifyBeans() {
        return mClassifyBeans;
    }

    /**
     * 获取分类事件数量
     *
     * @return List<ClassifyBean>
     */
    public List<ClassifyBean> getClassifyBeansWithEventNumber() {
        List<DjsInfo> allDjsList = DjsMg.getAllDjsList();
        // The copy is shallow, so setDjs_number changes the same bean objects held in
        // mClassifyBeans. Each category is compared against every countdown's classify_id, and one
        // with no matches gets 0.
        List<ClassifyBean> classifyBeans = new ArrayList<>(mClassifyBeans);
        for (ClassifyBean bean : classifyBeans) {
            int count = 0;
            for (DjsInfo djsInfo : allDjsList) {
                if (djsInfo.classify_id == bean.getId()) {
                    //统计该分类的数量
                    count++;
                }
            }
            bean.setDjs_number(count);
        }
        return classifyBeans;
    }

    /**
     * 添加
     *
     * @param name    name
     * @param picPath picPath
     */
    public void addClassify(String name, String picPath) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("classify_pic_path", picPath);
        SqlUtils.addSQLData("classify_tb", values);
        refreshClassifyData();
        //通知app刷新Classify
        EventBus.getDefault().post(new MessageEvent(20));
        FirebaseEventUtils.sendEvent("add_classify");
    }

    /**
     * 删除
     *
     * @param classifyBean
     */
    public void deleteClassify(ClassifyBean classifyBean) {
        // Nothing is removed when the id is absent, though delete_classify is still sent. The
        // break follows the removal so the for-each never advances after it.
        if (checkClassifyExitById(classifyBean.getId())) {
            for (ClassifyBean classifyBeanLocal : mClassifyBeans) {
                if (classifyBeanLocal.getId() == classifyBean.getId()) {
                    SqlUtils.deleteSQLData("classify_tb", classifyBean.getId());
                    mClassifyBeans.remove(classifyBeanLocal);
                    //通知app刷新Classify
                    EventBus.getDefault().post(new MessageEvent(20));
                    break;
                }
            }
        }
        FirebaseEventUtils.sendEvent("delete_classify");
    }

    /**
     * 更新
     *
     * @param newClassifyBean
     */
    public void updateClassify(ClassifyBean newClassifyBean) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", newClassifyBean.getName());
        values.put("classify_pic_path", newClassifyBean.getClassify_ico_path());
        // Updates by id without checking the cache, then reloads the whole list.
        SqlUtils.updateColumnByID("classify_tb", newClassifyBean.getId(), values);
        refreshClassifyData();
        //通知app刷新Classify
        EventBus.getDefault().post(new MessageEvent(20));
    }

    /**
     * 检查这个分类（名称和图标）是否已经存在
     *
     * @return boolean
     */
    public boolean checkClassifyExitByInfo(ClassifyBean classifyBean) {
        // Matches only when both name and icon path are equal; either alone does not count.
        // Returns false for an empty list.
        if (!mClassifyBeans.isEmpty()) {
            for (ClassifyBean classify : mClassifyBeans) {
                if (classify.getName().equals(classifyBean.getName()) && classify.getClassify_ico_path().equals(classifyBean.getClassify_ico_path())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search over the cached list, which reflects the table only as of the last init or
     * refresh.
     */
    public boolean checkClassifyExitById(int classifyId) {
        if (!mClassifyBeans.isEmpty()) {
            for (ClassifyBean classify : mClassifyBeans) {
                if (classify.getId() == classifyId) {
                    return true;
                }
            }
        }
        return false;
    }
}
