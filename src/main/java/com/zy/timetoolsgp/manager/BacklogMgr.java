/*
 * Keeps the to-do items of backlog_tb in one in-memory list sorted by due time. Every add, update
 * and delete is mirrored into the table, then a MessageEvent carrying the affected item is posted.
 * init() loads the list, seeds three default items on first run, and derives each item's expired
 * flag and date caption from the clock. init() must run before deleteBean, refreshBean,
 * checkIsOverTime or checkIsRing, since they read the list without a null check. The check methods
 * flag items past their due time and raise a vibration and notification when a reminder falls due.
 */
package com.zy.timetoolsgp.manager;

import android.app.NotificationManager;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BacklogMgr {

    /**
     * Null until init() runs; every init() reassigns it to a fresh read of backlog_tb.
     */
    private List<BacklogBean> mBacklogBeans = null;

    private BacklogMgr() {
    }

    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the only
     * access.
     */
    private static final BacklogMgr sBacklogMgr = new BacklogMgr();

    public static BacklogMgr getInstance() {
        return sBacklogMgr;
    }

    /**
     * 初始化核查数据
     */
    public void init() {
        // Replaces the cached list with a fresh read of the table; a null or empty result leaves
        // an empty list.
        mBacklogBeans = SqlUtils.selectAllFormTable("backlog_tb");
        if (null == mBacklogBeans || mBacklogBeans.isEmpty()) {
            mBacklogBeans = new ArrayList<>();
            // The flag defaults to true and is cleared before inserting. This matters because
            // addNewBean calls init() again, and the nested call sees the flag false and does not
            // seed a second time. Seeding only happens while the stored flag is still true, so
            // deleting every item later does not bring the defaults back.
            if (SharedPreferencesUtil.getBoolean("had_add_default_backlog", true)) {
                //没有创建过默认数据
                SharedPreferencesUtil.putBoolean("had_add_default_backlog", false);
                //插入3条默认数据
                int[] todayDate = TimeUtils.getNumberToadyDate();
                // Default items get today's year, month and date; hour and minute stay at the
                // bean's defaults.
                BacklogBean backlogBean = new BacklogBean();
                backlogBean.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_1));
                backlogBean.setYear(todayDate[0]);
                backlogBean.setMonth(todayDate[1]);
                backlogBean.setDate(todayDate[2]);
                // Passing false keeps seeded items out of the add_backlog count. Each call still
                // inserts a row, reloads the list through init() and posts the add event.
                addNewBean(backlogBean, false);

                backlogBean = new BacklogBean();
                backlogBean.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_2));
                backlogBean.setYear(todayDate[0]);
                backlogBean.setMonth(todayDate[1]);
                backlogBean.setDate(todayDate[2]);
                addNewBean(backlogBean, false);

                backlogBean = new BacklogBean();
                backlogBean.setName(MainApplication.getContext().getString(R.string.default_todo_tittle_3));
                backlogBean.setYear(todayDate[0]);
                backlogBean.setMonth(todayDate[1]);
                backlogBean.setDate(todayDate[2]);
                addNewBean(backlogBean, false);
            }
        }
        // popRank sorts the cached list in place by due time; the state pass afterwards only sets
        // flags and captions.
        popRank(mBacklogBeans);
        checkBacklogsState();
        LogUtil.d("backlog list：" + mBacklogBeans);
    }

    /**
     * 遍历所有的todo，检查是否状态（结束、过期一类的）是否发生改变
     */
    private void checkBacklogsState() {
        if (null == mBacklogBeans || mBacklogBeans.isEmpty()) {
            return;
        }
        for (BacklogBean backlogBean : mBacklogBeans) {
            checkBacklogState(backlogBean);
        }
    }

    /**
     * 本地核查并设置单天date Item 的状态（结束、过期一类的）
     *
     * @param backlogBean
     */
    private void checkBacklogState(BacklogBean backlogBean) {
        // 1、过期
        long currentTime = System.currentTimeMillis();
        // An item due exactly now already counts as expired, since the test is >=.
        long millTime = backlogBean.getBacklogMillTime();
        backlogBean.setHadOverTime(currentTime >= millTime);
        // 2、结束 不用核查了
        // 3、日期文字判断
        if (backlogBean.isFinish()) {
            //已结束
            backlogBean.setDateTittle(MainApplication.getContext().getString(R.string.completed));
        } else if (backlogBean.isHadOverTime()) {
            //已过期
            backlogBean.setDateTittle(MainApplication.getContext().getString(R.string.expired));
        } else {
            // Only an item that is neither finished nor expired shows a date caption. A finished
            // item reads as completed even when its due time has passed.
            backlogBean.setDateTittle(getTimeDateString(backlogBean));
        }
    }

    /**
     * Builds the caption for a pending item: today, tomorrow, or else the formatted date joined
     * with the weekday by a comma. The weekday comes first when LocalDataMgr reports the language
     * "en", and last otherwise.
     */
    private String getTimeDateString(BacklogBean backlogBean) {
        String time = "";
        if (TimeUtils.isToday(backlogBean.getBacklogMillTime())) {
            //今天
            time = MainApplication.getContext().getString(R.string.today);
        } else if (TimeUtils.isTomorrow(backlogBean.getBacklogMillTime())) {
            //明天
            time = MainApplication.getContext().getString(R.string.tomorrow);
        } else {
            if ("en".equals(LocalDataMgr.getInstance().LANGUAGE)) {
                time = TimeUtils.getDateWeekStr(backlogBean.getBacklogMillTime()) + ", " + TimeUtils.getToDoDateString(MainApplication.getContext(), backlogBean.getYear(), backlogBean.getMonth(), backlogBean.getDate());
            } else {
                time = TimeUtils.getToDoDateString(MainApplication.getContext(), backlogBean.getYear(), backlogBean.getMonth(), backlogBean.getDate()) + ", " + TimeUtils.getDateWeekStr(backlogBean.getBacklogMillTime());
            }
        }
        return time;
    }


    /**
     * 添加一个新的 todo
     *
     * @param backlogBean
     */
    public void addNewBean(BacklogBean backlogBean) {
        addNewBean(backlogBean, true);
    }

    /**
     * 添加一个新的 todo
     *
     * @param backlogBean
     * @param sendFirebase 是否发送 firebase 统计
     */
    public void addNewBean(BacklogBean backlogBean, boolean sendFirebase) {
        // These columns match those written by refreshBean, with booleans stored as 1 or 0. No id
        // is put in the values.
        Map<String, Object> values = new HashMap<>();
        values.put("name", backlogBean.getName());
        values.put("year", backlogBean.getYear());
        values.put("month", backlogBean.getMonth());
        values.put("date", backlogBean.getDate());
        values.put("hour", backlogBean.getHour());
        values.put("min", backlogBean.getMin());
        values.put("remind_type", backlogBean.getRemind_type());
        values.put("is_finish", backlogBean.isFinish() ? 1 : 0);
        values.put("is_ring", backlogBean.isRing() ? 1 : 0);
        SqlUtils.addSQLData("backlog_tb", values);
        if (sendFirebase) FirebaseEventUtils.sendEvent("add_backlog");
        LogUtil.d("backlog add success：" + backlogBean);
        // The new row's id is only known after reading it back, so the whole list is reloaded,
        // re-sorted and re-checked.
        init();
        if (null != mBacklogBeans && !mBacklogBeans.isEmpty()) {
            // init sorted the list by due time, so the new row is the one with the highest id.
            BacklogBean added = mBacklogBeans.get(0);
            for (BacklogBean backlog : mBacklogBeans) {
                // Example: ids sorted by due time as 9, 4, 7. The scan starts at 9 and keeps it,
                // since neither 4 nor 7 is greater.
                if (backlog.getId() > added.getId()) added = backlog;
            }
            //通知app添加成功
            EventBus.getDefault().post(new MessageEvent(810, added));
        }
    }


    /**
     * Removing inside the for-each is followed at once by break, so the iterator never advances
     * after the change. The table row is deleted and the event posted even if no cached item
     * matched.
     */
    public void deleteBean(BacklogBean backlogBean) {
        for (BacklogBean backlog : mBacklogBeans) {
            if (backlog.getId() == backlogBean.getId()) {
                mBacklogBeans.remove(backlog);
                break;
            }
        }
        SqlUtils.deleteSQLData("backlog_tb", backlogBean.getId());
        LogUtil.d("backlog delete success：" + backlogBean);
        //通知app删除成功
        EventBus.getDefault().post(new MessageEvent(811, backlogBean));
    }


    /**
     * 刷新一个 todo
     */
    public void refreshBean(BacklogBean backlogBean) {
        LogUtil.d("backlog refresh ：" + backlogBean);
        // Items are matched by id, not by reference, so the passed bean replaces the cached one in
        // the same slot before the list is re-sorted. If none matches, the cache keeps its old
        // item while the table row is still updated.
        int index = -1;
        for (BacklogBean backlog : mBacklogBeans) {
            if (backlog.getId() == backlogBean.getId()) {
                index = mBacklogBeans.indexOf(backlog);
                break;
            }
        }
        if (index >= 0) {
            // Recomputes the expired flag and caption from the current time, overriding any
            // expired value the caller set.
            checkBacklogState(backlogBean);
            mBacklogBeans.remove(index);
            mBacklogBeans.add(index, backlogBean);
        }
        popRank(mBacklogBeans);
        Map<String, Object> values = new HashMap<>();
        values.put("name", backlogBean.getName());
        values.put("year", backlogBean.getYear());
        values.put("month", backlogBean.getMonth());
        values.put("date", backlogBean.getDate());
        values.put("hour", backlogBean.getHour());
        values.put("min", backlogBean.getMin());
        values.put("remind_type", backlogBean.getRemind_type());
        values.put("is_finish", backlogBean.isFinish() ? 1 : 0);
        values.put("is_ring", backlogBean.isRing() ? 1 : 0);
        // The expired flag and caption are not among the stored columns; they are rebuilt from the
        // clock on every load.
        SqlUtils.updateColumnByID("backlog_tb", backlogBean.getId(), values);
        LogUtil.d("backlog refresh success：" + backlogBean);
        //通知app刷新成功
        EventBus.getDefault().post(new MessageEvent(812, backlogBean));
    }


    /**
     * 获取 todo
     *
     * @param onlyValid true：只获取有效 todo（未结束、未过期）；false：获取全部
     * @return List<BacklogBean>
     */
    public List<BacklogBean> getBacklogBeans(boolean onlyValid) {
        if (onlyValid) {
            if (null == mBacklogBeans || mBacklogBeans.isEmpty()) {
                return new ArrayList<>();
            }
            List<BacklogBean> backlogBeans = new ArrayList<>();
            for (BacklogBean backlogBean : mBacklogBeans) {
                if (backlogBean.isFinish() || backlogBean.isHadOverTime()) {
                    continue;
                }
                backlogBeans.add(backlogBean);
            }
            return popRank(backlogBeans);
        } else {
            // The cached list itself is sorted and returned, not a copy, so a caller that edits it
            // edits the cache.
            return popRank(mBacklogBeans);
        }
    }

    /**
     * 所有已结束的Todo
     *
     * @return List<BacklogBean>
     */
    public List<BacklogBean> getFinishedBacklogBeans() {
        if (null == mBacklogBeans || mBacklogBeans.isEmpty()) {
            return new ArrayList<>();
        }
        List<BacklogBean> finishedBacklogBeans = new ArrayList<>();
        for (BacklogBean backlogBean : mBacklogBeans) {
            if (!backlogBean.isFinish()) continue;
            finishedBacklogBeans.add(backlogBean);
        }

        return popRank(finishedBacklogBeans);
    }

    /**
     * 获取已过期但是没结束的Todo
     *
     * @return List<BacklogBean>
     */
    public List<BacklogBean> getOverTimeBacklogBeans() {
        if (null == mBacklogBeans || mBacklogBeans.isEmpty()) {
            return new ArrayList<>();
        }
        List<BacklogBean> overTimeBacklogBeans = new ArrayList<>();
        for (BacklogBean backlogBean : mBacklogBeans) {
            // A finished item belongs to getFinishedBacklogBeans whatever its due time. As a
            // result, the three groups used by getRankBacklogBeans never overlap.
            if (backlogBean.isHadOverTime() && !backlogBean.isFinish())
                overTimeBacklogBeans.add(backlogBean);
        }

        return popRank(overTimeBacklogBeans);
    }

    /**
     * 排序获取todo：状态（过期、有效、结束）、时间
     *
     * @return List<BacklogBean>
     */
    public List<BacklogBean> getRankBacklogBeans() {
        // Concatenates three disjoint groups, each sorted by due time: expired-unfinished first,
        // then pending, then finished. Example: a finished item due yesterday comes after a
        // pending item due next week.
        List<BacklogBean> rankBacklogBeans = new ArrayList<>();
        rankBacklogBeans.addAll(getOverTimeBacklogBeans());
        rankBacklogBeans.addAll(getBacklogBeans(true));
        rankBacklogBeans.addAll(getFinishedBacklogBeans());
        return rankBacklogBeans;
    }


    /**
     * Ascending bubble sort by due time, done in place on the given list, which is also returned.
     * Only strictly later items move, so equal times keep their order. A null or empty list is
     * returned as is, and cost grows with the square of the size.
     */
    public List<BacklogBean> popRank(List<BacklogBean> data) {
        if (null == data || data.isEmpty()) {
            return data;
        }
        int count = data.size();
        //按时间冒泡排序
        for (int i = 0; i < count; i++) {
            //每趟比较 count-i-1次
            for (int j = 0; j < count - i - 1; j++) {
                BacklogBean preBackBean = data.get(j);
                BacklogBean afterBackBean = data.get(j + 1);
                if (preBackBean.getBacklogMillTime() > afterBackBean.getBacklogMillTime()) {
                    //交换数据
                    data.remove(j + 1);
                    data.add(j + 1, preBackBean);
                    data.remove(j);
                    data.add(j, afterBackBean);
                }
            }
        }
        return data;
    }


    /**
     * Marks items whose due time has passed as expired and persists each through refreshBean,
     * which also posts its refresh event.
     */
    public void checkIsOverTime() {
        if (mBacklogBeans.size() <= 0) {
            return;
        }
        // Iterates a copy because refreshBean removes, reinserts and re-sorts mBacklogBeans, which
        // would invalidate a for-each over the field itself.
        List<BacklogBean> backlogBeans = new ArrayList<>(mBacklogBeans);
        for (BacklogBean backlogBean : backlogBeans) {
            if (!backlogBean.isHadOverTime()) {
                if (System.currentTimeMillis() >= backlogBean.getBacklogMillTime()) {
                    backlogBean.setHadOverTime(true);
                    //刷新到数据库
                    refreshBean(backlogBean);
                }
            }
        }
    }

    public void checkIsRing() {
        if (mBacklogBeans.size() <= 0) {
            return;
        }
        // Copied for the same reason as in checkIsOverTime: a ringing item is refreshed back into
        // the list.
        List<BacklogBean> backlogBeans = new ArrayList<>(mBacklogBeans);
        for (BacklogBean backlogBean : backlogBeans) {
            checkIsRingOfBean(backlogBean);
        }
    }

    /**
     * Rings at most once per item. Finished, expired or already-rung items are skipped, and a
     * ringing item is stored with is_ring set before the alert fires.
     */
    public void checkIsRingOfBean(BacklogBean backlogBean) {
        if (null == backlogBean) {
            return;
        }
        if (backlogBean.isFinish()) {
            //结束的不再响
            return;
        }
        if (backlogBean.isHadOverTime()) {
            //已过期的不再响
            return;
        }
        if (backlogBean.isRing()) {
            //响过的不再响
            return;
        }
        boolean ring = false;
        long currentTimeMillis = System.currentTimeMillis();
        long backlogMillTime = backlogBean.getBacklogMillTime();
        String tips = MainApplication.getContext().getString(R.string.backlog_tips_1);
        // remind_type picks the lead time: 2 is 300000 ms, 3 is 3600000 ms, and 4 is 86400000 ms
        // (within int range). Any other non-zero value rings at the due time, and 0 never rings.
        // Example: an item due 10:00 with type 3 rings on the first check at or after 09:00.
        if (backlogBean.getRemind_type() == 2) {
            //提前5分钟提醒
            backlogMillTime -= 5 * 60 * 1000;
            tips = MainApplication.getContext().getString(R.string.backlog_tips_2);
        } else if (backlogBean.getRemind_type() == 3) {
            //提前1小时提醒
            backlogMillTime -= 60 * 60 * 1000;
            tips = MainApplication.getContext().getString(R.string.backlog_tips_3);
        } else if (backlogBean.getRemind_type() == 4) {
            //提前1天提醒
            backlogMillTime -= 24 * 60 * 60 * 1000;
            tips = MainApplication.getContext().getString(R.string.backlog_tips_4);
        }
        if (backlogBean.getRemind_type() != 0) {
            ring = currentTimeMillis >= backlogMillTime;
        }
        if (ring) {
            // Setting the flag before refreshBean makes the update write is_ring as 1, so later
            // checks skip this item.
            backlogBean.setRing(true);
            //刷新到数据库
            refreshBean(backlogBean);
            long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
            SystemUtils.vibrate(pattern, false);
            NotificationUtil.sendNotification(
                    tips,
                    MainApplication.getContext().getString(R.string.to_do) + ": " + backlogBean.getName(),
                    NotificationUtil.getRandomId(),
                    NotificationManager.IMPORTANCE_HIGH,
                    true,
                    true,
                    "widget://todo?action=show_todo");
        }
    }
}
