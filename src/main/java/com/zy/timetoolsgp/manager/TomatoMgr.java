/*
 * Keeps an in-memory list of tomato clock entries that mirrors the rows of the "tomato_tb" table,
 * held by one shared instance. init() loads the rows, seeds three default entries the first time
 * the table is found empty, and once per day writes remaining 1 and finish_times 0 to every row.
 * The add, refresh and delete methods write to the table, keep the cached list in step, and post
 * MessageEvent 805 so listeners can reload. Until init() runs, getTomatoClockBeans() returns only
 * an empty list.
 */
package com.zy.timetoolsgp.manager;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TomatoMgr {
    private static final TomatoMgr sTomatoMgr = new TomatoMgr();

    /**
     * Beans seeded in init() store an index into this list, from 0 to 4, rather than the drawable
     * id itself.
     */
    public static final List<Integer> BG_SOURCE_IDS = Arrays.asList(R.drawable.shape_c10_blue,
            R.drawable.shape_c10_orange, R.drawable.shape_c10_yellow, R.drawable.shape_c10_green, R.drawable.shape_c10_purple);

    //链表缓存
    private List<TomatoClockBean> mTomatoClockBeans = null;

    public static TomatoMgr getInstance() {
        return sTomatoMgr;
    }

    private TomatoMgr( ) {

    }

    public void init() {
        mTomatoClockBeans = SqlUtils.selectAllFormTable("tomato_tb");
        if (mTomatoClockBeans.isEmpty()) {
            mTomatoClockBeans = new ArrayList<>();
            // The flag is cleared before any seed is added because each addNewBean call runs
            // init() again; with the flag already false, the nested runs cannot seed a second
            // time, and seeding never repeats even after every entry is deleted.
            if (SharedPreferencesUtil.getBoolean("first_add_tomato", true)) {
                SharedPreferencesUtil.putBoolean("first_add_tomato", false);
                TomatoClockBean bean = new TomatoClockBean();
                bean.setName(MainApplication.getContext().getString(R.string.work));
                // Durations are in milliseconds: 30 * 60 * 1000 = 1,800,000 for thirty minutes.
                bean.setTime(30 * 60 * 1000);
                // Math.random() is in [0, 1), so this yields 0 to 4; for example 0.73 * 5 = 3.65
                // truncates to 3.
                bean.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                // false skips the analytics event for these automatic inserts; each call still
                // reloads mTomatoClockBeans from the table.
                addNewBean(bean, false);
                TomatoClockBean bean2 = new TomatoClockBean();
                bean2.setName(MainApplication.getContext().getString(R.string.learn));
                bean2.setTime(45 * 60 * 1000);
                bean2.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                addNewBean(bean2, false);
                TomatoClockBean bean3 = new TomatoClockBean();
                bean3.setName(MainApplication.getContext().getString(R.string.read));
                bean3.setTime(60 * 60 * 1000);
                bean3.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                addNewBean(bean3, false);
            }
        }

        //一天清零数据一次
        if (!TimeUtils.isToday(SharedPreferencesUtil.getLong("last_date", 0))) {
            // The stored timestamp is replaced before the loop, so repeated init() calls on the
            // same day, including the nested ones from addNewBean, skip the reset.
            SharedPreferencesUtil.putLong("last_date", System.currentTimeMillis());
            // The reset is written to the table too, so a later init() the same day reads it back.
            Map<String, Object> map = new HashMap<>();
            map.put("remaining", 1f);
            map.put("finish_times", 0);
            for (TomatoClockBean bean : mTomatoClockBeans) {
                bean.setRemaining(1f);
                bean.setFinish_times(0);
                SqlUtils.updateColumnByID("tomato_tb", bean.getId(), map);
                LogUtil.d(bean.toString());
            }
        }

        LogUtil.d("tomato:" + mTomatoClockBeans);
    }

    public void addNewBean(TomatoClockBean bean) {
        addNewBean(bean, true);
    }

    /**
     * sendFirebase controls only the analytics event. Message 805 is posted either way.
     */
    public void addNewBean(TomatoClockBean bean, boolean sendFirebase){
        if (bean == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("name", bean.getName());
        map.put("source_id", bean.getBg_source_id());
        map.put("time", bean.getTime());
        map.put("bgm", bean.getBgm());
        map.put("remaining", bean.getRemaining());
        map.put("finish_times", bean.getFinish_times());
        SqlUtils.addSQLData("tomato_tb", map);
        if (sendFirebase) {
            FirebaseEventUtils.sendEvent("add_tomato_clock");
        }
        // Reloads the cache from the table so the new entry appears with the id the table
        // assigned; this reload can also run the daily reset.
        init();
        EventBus.getDefault().post(new MessageEvent(805));
    }

    public void refreshBean(TomatoClockBean bean) {
        if (bean == null) return;
        // Matching is by id; only the first cached bean with that id is replaced, at the same
        // position, so the list order is kept.
        int needUpdatePos = -1;
        for (TomatoClockBean cacheBean : mTomatoClockBeans) {
            if (cacheBean.getId() == bean.getId()) {
                needUpdatePos = mTomatoClockBeans.indexOf(cacheBean);
                break;
            }
        }
        if (needUpdatePos >= 0) {
            mTomatoClockBeans.remove(needUpdatePos);
            mTomatoClockBeans.add(needUpdatePos, bean);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name", bean.getName());
        map.put("source_id", bean.getBg_source_id());
        map.put("time", bean.getTime());
        map.put("bgm", bean.getBgm());
        map.put("remaining", bean.getRemaining());
        map.put("finish_times", bean.getFinish_times());

        // The row is updated even when no cached bean matched the id.
        SqlUtils.updateColumnByID("tomato_tb", bean.getId(), map);
        EventBus.getDefault().post(new MessageEvent(805));
    }

    public void deleteBean(TomatoClockBean bean) {
        if (bean == null) return;
        // The loop breaks right after remove, so iteration never continues over the changed list.
        for (TomatoClockBean cacheBean : mTomatoClockBeans) {
            if (cacheBean.getId() == bean.getId()) {
                mTomatoClockBeans.remove(cacheBean);
                break;
            }
        }
        // The row is deleted by id whether or not it was found in the cache.
        SqlUtils.deleteSQLData("tomato_tb", bean.getId());
        EventBus.getDefault().post(new MessageEvent(805));
    }

    public List<TomatoClockBean> getTomatoClockBeans() {
        // Returns the live cached list itself, so callers see later changes; before init() a new
        // empty list is returned on each call.
        return mTomatoClockBeans == null ? new ArrayList<>() : mTomatoClockBeans;
    }
}
