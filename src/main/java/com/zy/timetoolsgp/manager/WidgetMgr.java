/*
 * Keeps the list of 2x2 widget settings in memory and persists it as a JSON array under the key
 * "widget_2x2" in Constants.sWidgetACache. init() rebuilds the list from that string, and each
 * change method edits the list and then rewrites the whole array, so the stored string matches the
 * list after every change. Entries are keyed by widget id, and lookups return the first match.
 */
package com.zy.timetoolsgp.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetMgr {
    private static final WidgetMgr sWidgetMgr = new WidgetMgr();
    /**
     * Starts empty, so calls made before init() find no widgets instead of meeting a null list.
     */
    private List<WidgetModelBean> mWidgetModelBeanList = new ArrayList<>();

    public static WidgetMgr getInstance() {
        return sWidgetMgr;
    }

    private WidgetMgr() {

    }

    public void init() {
        String value = Constants.sWidgetACache.getAsString("widget_2x2");
        if (TextUtils.isEmpty(value)) {
            mWidgetModelBeanList = new ArrayList<>();
        } else {
            LogUtil.i("init Widget2x2 缓存信息：" + value);
            // This assigns a new list object, so a list obtained earlier from
            // getWidgetModelBeanList() no longer tracks later changes.
            mWidgetModelBeanList = JSONObject.parseArray(value, WidgetModelBean.class);
        }
        LogUtil.i("init Widget2x2 缓存列表：" + mWidgetModelBeanList);
    }

    public List<WidgetModelBean> getWidgetModelBeanList() {
        return mWidgetModelBeanList;
    }

    public void addWidget2x2Id(WidgetModelBean bean) {
        LogUtil.i("待添加：" + bean.toString());
        boolean alreadyAdded = false;
        for (WidgetModelBean widgetInfo : mWidgetModelBeanList) {
            LogUtil.i("已添加：" + widgetInfo.toString());
            // A duplicate id keeps the stored entry and drops the new bean; refreshWidget2x2Bean
            // is the method that replaces an entry.
            if (widgetInfo.getWidget_id() == bean.getWidget_id()) {
                // 重复添加
                LogUtil.i("重复添加");
                alreadyAdded = true;
                break;
            }
        }

        if (!alreadyAdded) {
            mWidgetModelBeanList.add(bean);
        }

        // The array is rewritten even when nothing was added.
        Constants.sWidgetACache.put("widget_2x2", JSON.toJSONString(mWidgetModelBeanList));
        LogUtil.i("Widget2x2 缓存列表：" + mWidgetModelBeanList);
    }

    public void refreshWidget2x2Bean(WidgetModelBean bean) {
        for (WidgetModelBean widgetInfo : mWidgetModelBeanList) {
            if (widgetInfo.getWidget_id() == bean.getWidget_id()) {
                // 更新
                int index = mWidgetModelBeanList.indexOf(widgetInfo);
                mWidgetModelBeanList.remove(widgetInfo);
                mWidgetModelBeanList.add(index, bean);
                LogUtil.i("更新成功2：" + bean.toString());
                break;
            }
        }
        // Written even when no entry had the bean's widget id, in which case the list is
        // unchanged.
        Constants.sWidgetACache.put("widget_2x2", JSON.toJSONString(mWidgetModelBeanList));
        LogUtil.i("Widget2x2 缓存列表：" + mWidgetModelBeanList);
    }

    public WidgetModelBean getWidget2x2InfoById(int id) {
        for (WidgetModelBean widgetInfo : mWidgetModelBeanList) {
            if (widgetInfo.getWidget_id() == id) {
                return widgetInfo;
            }
        }
        return null;
    }

    public List<WidgetModelBean> getWidget2x2InfoByDjsInfo(DjsInfo info) {
        List<WidgetModelBean> list = new ArrayList<>();
        for (WidgetModelBean widgetInfo : mWidgetModelBeanList) {
            // Entries with no info are skipped; info objects are matched by their id field.
            if (widgetInfo.getInfo() != null && widgetInfo.getInfo().id == info.id) {
                list.add(widgetInfo);
            }
        }
        return list;
    }

    public void checkWidgetIsExit(int[] ids) {
        // 只保留仍然存在的小部件
        List<WidgetModelBean> list = new ArrayList<>();
        // For example, stored ids [3, 7, 9] with ids {7, 9, 12} keep [7, 9]; an empty array
        // removes every entry.
        for (WidgetModelBean widgetInfo : mWidgetModelBeanList) {
            boolean isExist = false;
            for (int id : ids) {
                if (widgetInfo.getWidget_id() == id) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                list.add(widgetInfo);
            }
        }

        // clear and addAll refill the same list object, so references held by callers see the
        // pruned list.
        mWidgetModelBeanList.clear();
        mWidgetModelBeanList.addAll(list);
        Constants.sWidgetACache.put("widget_2x2", JSON.toJSONString(mWidgetModelBeanList));
        LogUtil.i("Widget2x2 缓存列表：" + mWidgetModelBeanList);
    }
}
