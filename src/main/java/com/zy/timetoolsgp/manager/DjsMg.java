/*
 * Keeps a static, sorted in-memory copy of the countdown events stored in the djs_tb table, picks
 * the pinned item shown first, and mirrors events into the device calendar when calendar
 * permission is granted. addDsr and refreshDsr write the table and then call reGetData, which
 * reloads the list, resolves the pinned item and posts a MessageEvent so listeners can redraw.
 * init is meant to run first: it loads the list, moves past repeating dates forward through
 * checkOverTime, and adds any event not yet in the calendar. Alerts use the same list:
 * checkAllDjsAlert fills the shared times array that checkIsAlert reads, then reloads if any event
 * fired.
 */
package com.zy.timetoolsgp.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.hjq.permissions.XXPermissions;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.util.CalendarUtil;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 倒数日数据获取类
 */
public class DjsMg {

    /**
     * Replaced wholesale by refreshDjsList or refreshDjsListSort on each reload, so a reference
     * taken earlier from getAllDjsList keeps pointing at the old list after reGetData runs.
     */
    private static List<DjsInfo> DjsList = new ArrayList<>(); //排序后的结果
    /**
     * Mirrors the TOP_ID preference; -1 means nothing is pinned and the first item of the list is
     * used as the top item instead.
     */
    private static int topId = -1; //置顶的DjsInfo id
    /**
     * Resolved against DjsList by setTopId or, while a classify filter is active, by
     * refreshShowClassify; it can stay null when the list is empty.
     */
    private static DjsInfo topInfo = null; //置顶的item
    /**
     * Written by checkAllDjsAlert just before its loop and read by checkIsAlert, where index 3 and
     * 4 are compared with the event's chosen hour and minute; until the first checkAllDjsAlert
     * call it holds zeros.
     */
    private static int[] times = new int[6];//今天的年月日时分秒

    //程序启动初始化
    public static void init() {
        // The list must be loaded first, because the overtime check and the calendar sync below
        // both walk DjsList and would see nothing on a fresh start.
        reGetData();
        //检查日程过期
        checkAllDjsIsOvertime();
        //检查置顶的事件是否过期，如果过期则重新计算日期
        DjsInfo curDjs = DjsMg.getTopInfo();
        // topInfo points at the object in the list checkAllDjsIsOvertime reloaded, whose date was
        // already moved forward, so this call changes it again only if its date is still not in
        // the future. A null topInfo returns false.
        checkOverTime(curDjs);
        //检查有没有自动同步日历日程,没有则添加
        checkAddCalendar();
    }

    /**
     * 检查有没有自动同步日历日程,没有则添加
     */
    private static void checkAddCalendar() {
        // The size and element are read from DjsList on every pass because refreshDsr reloads the
        // list after each item it syncs, so the loop carries on over the freshly loaded list.
        for (int i = 0; i < DjsList.size(); i++) {
            DjsInfo djsInfo = DjsList.get(i);
            // A zero event_id marks a row that never got a calendar entry, for example because
            // permission was missing when it was added; each init retries these rows.
            if (djsInfo.event_id == 0) {//日历没有记录，需要去添加
                LogUtil.d(djsInfo.title+" 同步到日历");
                // The map is rebuilt from the in-memory item with the same keys the add and edit
                // paths use, so refreshDsr can write it back to the row and, with permission,
                // create the calendar event from it.
                Map<String, Object> djsData = new HashMap<>();
                djsData.put("title", djsInfo.title);
                djsData.put("year", djsInfo.start_date[0]);
                djsData.put("month", djsInfo.start_date[1]);
                djsData.put("date", djsInfo.start_date[2]);
                djsData.put("hour", djsInfo.choice_time[0]);
                djsData.put("min", djsInfo.choice_time[1]);
                djsData.put("repeatYear", djsInfo.target_date[0]);
                djsData.put("repeatMonth", djsInfo.target_date[1]);
                djsData.put("repeatDate", djsInfo.target_date[2]);
                //系统日期
                int[] times = TimeUtils.getNumberToadyDate();
                djsData.put("widget_year", times[0]);
                djsData.put("widget_month", times[1]);
                djsData.put("widget_date", times[2]);
                //其他信息
                djsData.put("remindType", djsInfo.remindType);
                djsData.put("repeatType", djsInfo.repeatType);
                djsData.put("isTop", djsInfo.isTop ? 1 : 0);
                djsData.put("lastAlertTime", djsInfo.lastAlertTime);
                djsData.put("defaultColor", djsInfo.defaultColor);
                djsData.put("path", djsInfo.path);
                djsData.put("event_id",djsInfo.event_id);
                // With permission, refreshDsr sees event_id 0 and adds a calendar event, then
                // stores the new id; without it the row is rewritten unchanged and the item is
                // tried again on the next init.
                refreshDsr(MainApplication.getContext(),djsInfo.id,djsData);
            }else{
                LogUtil.d(djsInfo.title+" 已同步到日历"+djsInfo.event_id);
            }
        }
    }

    /**
     * 插入一条默认数据
     *
     * @param djsData
     */
    public static void addDefaultDsr(Context context,Map<String, Object> djsData) {
        //尝试同步到日历中
        boolean hasGranted = XXPermissions.isGranted(context,
                new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"});
        // Stays 0 when permission is denied or the event has no reminder, which is the value
        // checkAddCalendar later looks for to retry the sync.
        long eventId = 0;
        if (hasGranted) {
            eventId = addCalendarEvent( context,  djsData);
        }
        djsData.put("event_id",eventId);
        // Unlike addDsr, no analytics event is sent and the list is not reloaded, so the caller
        // must call reGetData before reading the new row from this class.
        SqlUtils.addSQLData("djs_tb", djsData);
    }

    /**
     * 添加一条数据，并立即刷新
     *
     * @param djsData
     */
    public static void addDsr(Context context,Map<String, Object> djsData) {
        //统计添加事件
        FirebaseEventUtils.sendEvent(FirebaseEventUtils.ADD_NEW_EVENT);

        //尝试同步到日历
        boolean hasGranted = XXPermissions.isGranted(context,
                new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"});
        // Zero is stored when no calendar entry was made, so the row can be picked up again by
        // checkAddCalendar.
        long eventId = 0;
        if (hasGranted) {
            eventId = addCalendarEvent( context,  djsData);
        }
        djsData.put("event_id",eventId);
        SqlUtils.addSQLData("djs_tb", djsData);

        //收集自定义统计数据：前 10 个添加的日程
        LocalDataMgr.getInstance().Add_Event_Number++;
        if (LocalDataMgr.getInstance().Add_Event_Number <= 10) {
            FirebaseEventUtils.sendEvent("add_dsr_number_" + LocalDataMgr.getInstance().Add_Event_Number);
        }
        SharedPreferencesUtil.putInt("ADD_EVENT_NUMBER", LocalDataMgr.getInstance().Add_Event_Number);

        // Reload so the new row appears in DjsList in the chosen order and the top item is
        // resolved again.
        DjsMg.reGetData();  //刷数据
    }

    /**
     * 更新日历Dsr
     * @param context
     * @param djsData
     */
    public static void refreshDsr(Context context,int id, Map<String, Object> djsData) {
        //先尝试更新到日历中
        if (djsData.containsKey("event_id")) {
            // The calendar is only touched when the map carries an event_id; the value is cast
            // straight to long, so callers put it in as a long.
            long eventId = (long) djsData.get("event_id");
            boolean hasGranted = XXPermissions.isGranted(context,
                    new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"});
            if (hasGranted) {
                // Permission granted after the row was saved: the event is created now, and the id
                // (0 when the reminder type is 1) is written back below.
                if (eventId == 0) {//刚刚授权，如果原来没有同步到日历中，就添加到日历中
                    eventId = addCalendarEvent( context,  djsData);
                } else {//之前已经授权了，就更新一下日历事件信息
                    updateCalendarEvent(context, eventId, djsData);
                }
            }
            // Without permission the old id is kept unchanged, so a later edit with permission
            // still updates the same calendar event.
            djsData.put("event_id", eventId);
        }
        //再更新本地数据库
        SqlUtils.updateColumnByID("djs_tb", id, djsData);
        // The table is written before the reload so DjsList and the top item reflect the edit.
        DjsMg.reGetData();  //刷数据
    }

    /**
     * 添加一条日历事件
     * @param context
     * @param djsData
     * @return id
     */
    private static long addCalendarEvent(Context context, Map<String, Object> djsData) {
        // Returned unchanged (0) when no calendar event is made, which callers treat as not
        // synced.
        long eventID = 0;
        //新增日历事件
        int remindType = (int) djsData.get("remindType");
        // Reminder type 1 means no reminder, so no calendar event is created at all.
        if (remindType == 1) {//不添加提醒
            LogUtil.d("日历事件：不添加。跳过");
            return eventID;
        }
        int preDays = 0;
        int repeatType = (int) djsData.get("repeatType");
        // Reminder type 2 overrides the stored repeat type with -1, which the next switch maps to
        // a daily rule; type 4 passes 24 * 60 to CalendarUtil as the lead before the event, types
        // 2 and 3 pass 0.
        switch (remindType) {
            case 1://不提醒
                break;
            case 2://重复提醒
                repeatType = -1;
                preDays = 0;
                break;
            case 3://当天提醒
                preDays = 0;
                break;
            case 4://前一天提醒
                preDays = 24 * 60;
                break;
        }
        //重复类型
        CalendarUtil.RRuleType rRuleType = null;
        // Repeat types 2, 3 and 4 map to weekly, monthly and yearly rules; any other value,
        // including 1, leaves the rule null so the event does not repeat.
        switch (repeatType) {
            case -1:
                rRuleType = CalendarUtil.RRuleType.DAILY;
                break;
            case 2:
                rRuleType = CalendarUtil.RRuleType.WEEKLY;
                break;
            case 3:
                rRuleType = CalendarUtil.RRuleType.MONTHLY;
                break;
            case 4:
                rRuleType = CalendarUtil.RRuleType.YEARLY;
                break;
            default://不循环就不用设置
                break;
        }
        //日历事件时间
        int year = (int) djsData.get("year");
        // The stored month is 1-based while Calendar months start at 0, so a stored 3 (March)
        // becomes 2, which is Calendar.MARCH.
        int month = (int) djsData.get("month")-1;
        int date = (int) djsData.get("date");
        int hour = (int) djsData.get("hour");
        int min = (int) djsData.get("min");
        String title = (String) djsData.get("title");
        LogUtil.d("日历事件：时间："+year+"/"+month+"/"+date+" "+hour+":"+min);
        LogUtil.d("日历事件：tittle："+title);
        LogUtil.d("日历事件：previousDate："+preDays);
        LogUtil.d("日历事件：lRRuleType："+rRuleType);
        Calendar cal = Calendar.getInstance();
        // set only replaces year to minute; the seconds and milliseconds of the current moment
        // stay in cal, so the event time carries them.
        cal.set(year, month, date, hour, min);
        eventID = CalendarUtil.addCalendarEvent(context,
                title,
                "",
                cal.getTimeInMillis(),
                preDays, rRuleType);
        return eventID;
    }

    /**
     * 修改一条日历事件
     * @param context
     * @param djsData
     */
    private static void updateCalendarEvent(Context context, long eventId,Map<String, Object> djsData) {
        //修改日历事件
        int remindType = (int) djsData.get("remindType");
        // Switching an event to no reminder removes its calendar entry instead of editing it.
        if (remindType == 1) {//不添加提醒
            //如果事件存在，就删除事件。并跳过这条数据
            CalendarUtil.deleteCalendarById(context,eventId);
            return;
        }
        int preDays = 0;
        int repeatType = (int) djsData.get("repeatType");
        // Same mapping as in addCalendarEvent: reminder type 2 forces a daily rule, type 4 passes
        // 24 * 60 as the lead, others pass 0.
        switch (remindType) {
            case 1://不提醒
                break;
            case 2://重复提醒
                repeatType = -1;
                preDays = 0;
                break;
            case 3://当天提醒
                preDays = 0;
                break;
            case 4://前一天提醒
                preDays = 24 * 60;
                break;
        }
        //重复类型
        CalendarUtil.RRuleType rRuleType = null;
        switch (repeatType) {
            case -1:
                rRuleType = CalendarUtil.RRuleType.DAILY;
                break;
            case 2:
                rRuleType = CalendarUtil.RRuleType.WEEKLY;
                break;
            case 3:
                rRuleType = CalendarUtil.RRuleType.MONTHLY;
                break;
            case 4:
                rRuleType = CalendarUtil.RRuleType.YEARLY;
                break;
            default://不循环就不用设置
                break;
        }
        //日历事件时间
        int year = (int) djsData.get("year");
        // Converted to Calendar's 0-based month, as in addCalendarEvent.
        int month = (int) djsData.get("month")-1;
        int date = (int) djsData.get("date");
        int hour = (int) djsData.get("hour");
        int min = (int) djsData.get("min");
        String title = (String) djsData.get("title");
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, date, hour, min);
        CalendarUtil.updateCalendarEvent(context,
                eventId,
                title,
                "",
                cal.getTimeInMillis(),
                preDays, rRuleType);
    }

    /**
     * 重新获取数据，主要是刷新数据库并进行排序
     */
    public static void reGetData() {
        // Sort type 1 keeps the order SqlUtils.selectAllFormTable returns; any other stored value
        // loads through the sorting query and then orders by distance to the ring date.
        int sortType = SharedPreferencesUtil.getInt("SORT_TYPE", 1);
        if (sortType == 1) {
            refreshDjsList();
        } else {
            //刷新一次数据
            refreshDjsListSort();
            if (!DjsList.isEmpty()) {
                //冒泡排序
                for (int i = 0; i < DjsList.size() - 1; i++) {
                    for (int j = 0; j < DjsList.size() - i - 1; j++) {
                        DjsInfo djsInfo1 = DjsList.get(j);
                        DjsInfo djsInfo2 = DjsList.get(j + 1);
                        long differDate1 = TimeUtils.getMillisecondToSomeDay(djsInfo1.getRingDetailDate());
                        long differDate2 = TimeUtils.getMillisecondToSomeDay(djsInfo2.getRingDetailDate());
                        if (Math.abs(differDate1) > Math.abs(differDate2)) {
                            DjsList.set(j, djsInfo2);
                            DjsList.set(j + 1, djsInfo1);
                        }
                    }
                }
            }
        }
        // Read back from preferences because the reload built new DjsInfo objects, so topInfo must
        // be looked up again in the new list.
        topId = SharedPreferencesUtil.getInt("TOP_ID", -1);
        setTopId(topId);
        //发送通知
        EventBus.getDefault().post(new MessageEvent(10));
    }

    /**
     * 设置桌面时间显示
     */
    public static void refreshWidgetTime() {
        //天数的小组件需要刷新
        for (DjsInfo dsr : DjsList) {
            // Today's date is compared with the date stored on each item, so each item is
            // rewritten at most once per day.
            int[] times = TimeUtils.getNumberToadyDate();
            //如果日期不相同，就刷新widget数据
            if (
                    times[0] != dsr.widget_refresh_date[0]
                    || times[1] != dsr.widget_refresh_date[1]
                    || times[2] != dsr.widget_refresh_date[2]
            ) {
                Map<String, Object> djsData = new HashMap<>();
                djsData.put("widget_year", times[0]);
                djsData.put("widget_month", times[1]);
                djsData.put("widget_date", times[2]);
                //更新一下日期
                dsr.widget_refresh_date[0] = times[0];
                dsr.widget_refresh_date[1] = times[1];
                dsr.widget_refresh_date[2] = times[2];
                SqlUtils.updateColumnByWhere("djs_tb","id",String.valueOf(dsr.id),djsData); //刷新widget日期
            }
        }
        // An empty list after this pass triggers a reload, which covers a call made before init
        // loaded anything.
        if(getAllDjsList() == null || getAllDjsList().isEmpty()){
            reGetData();
        }
    }

    /**
     * 刷新本地数据
     */
    private static void refreshDjsList() {
        DjsList = SqlUtils.selectAllFormTable("djs_tb");
    }

    private static void refreshDjsListSort() {
        DjsList = SqlUtils.selectAllSortFormTable("djs_tb");
    }

    /**
     * 设置置顶id
     *
     * @param id
     */
    public static void setTopId(int id) {
        // Also persisted below, so reGetData can restore the pin after the next reload.
        topId = id;
        SharedPreferencesUtil.putInt("TOP_ID", id);
        // If the id is not found in DjsList, topInfo keeps its previous value; with -1 and an
        // empty list it is left unchanged as well.
        if (id != -1) {
            for (DjsInfo djsInfo : DjsList) {
                if (djsInfo.id == topId) {
                    topInfo = djsInfo;
                    break;
                }
            }
        }else{
            if(DjsList.size() > 0){
                topInfo = DjsList.get(0);
            }
        }
        // The resolved item is stored in preferences as an object alongside its id.
        SharedPreferencesUtil.putObject("TOP_INFO", topInfo);
        LogUtil.d("topInfo："+topInfo);
        //如果正在只显示某一分类的事件，就在这个分类中查找topInfo;
        if(LocalDataMgr.getInstance().SHOW_CLASSIFY_ID != -1){
            // refreshShowClassify then picks the top item inside the shown classify; while the
            // filter is -1 that method calls back here instead, so the two never loop.
            refreshShowClassify();
        }
    }

    /**
     * 刷新分类显示，设置置顶的topInfo
     */
    public static void refreshShowClassify(){
        // With no classify filter the global pin rules apply through setTopId.
        if(LocalDataMgr.getInstance().SHOW_CLASSIFY_ID == -1){
            setTopId(topId);
        }else{
            List<DjsInfo> sameClassify = new ArrayList<>();
            for (DjsInfo djsInfo:DjsList){
                if(djsInfo.classify_id == LocalDataMgr.getInstance().SHOW_CLASSIFY_ID){
                    sameClassify.add(djsInfo);
                }
            }
            if(!sameClassify.isEmpty()){
                // The first item of the classify stands in as top until the pinned id is found
                // among them, so a pin from another classify is ignored while this filter is on.
                topInfo = sameClassify.get(0);
                for(DjsInfo djsInfo:sameClassify){
                    if(djsInfo.id == topId){
                        topInfo = djsInfo;
                        break;
                    }
                }
            }else{
                // No items in the shown classify: getDjsList then returns an empty list for this
                // view.
                topInfo = null;
            }
        }
        LogUtil.d("显示djs topInfo="+topInfo);
    }

    /**
     * 获取置顶id
     *
     * @return
     */
    public static int getTopId() {
        return topId;
    }


    /**
     * 获取topInfo
     * @return
     */
    public static DjsInfo getTopInfo() {
        return topInfo;
    }

    /**
     * 通过id获取数据
     *
     * @param id
     * @return
     */
    public static DjsInfo getInfoById(int id) {
        // Linear scan of the current list; null when no item has this id.
        DjsInfo info = null;
        List<DjsInfo> infos = getAllDjsList();
        for (DjsInfo djsInfo : infos) {
            if (djsInfo.id == id) {
                info = djsInfo;
                break;
            }
        }
        return info;
    }

    /**
     * 获取所有的倒数日数量
     *
     * @return
     */
    public static int getAllCount() {
        return DjsList.size();
    }

    /**
     * 获取当前需要显示的djslist
     *
     * @param isExcludeTop 是否排除topInfo，true就排除，false就不排除
     * @return temp
     */
    public static List<DjsInfo> getDjsList(boolean isExcludeTop) {
        // Always a new list, so callers can change it without touching DjsList.
        List<DjsInfo> temp = new ArrayList<>();
        //如果不是显示某一分类，就显示所有（除了置顶）
        if(LocalDataMgr.getInstance().SHOW_CLASSIFY_ID == -1){
            if (isExcludeTop) {
                // With nothing resolved as top, excluding it returns an empty list rather than the
                // whole list.
                if (DjsList.size() > 0 && topInfo != null) {
                    //先把置顶排除出去，然后剩下的所有显示
                    for (DjsInfo info : DjsList) {
                        if (info.id != topInfo.id) {
                            temp.add(info);
                        }
                    }
                }
            } else {
                //如果不排除置顶，就全部显示
                if (DjsList != null) temp.addAll(DjsList);
            }
        }else{
            //只显示某一分类
            if (topInfo == null) {
                //如果获取不到置顶就先跳过
                return new ArrayList<>();
            }
            List<DjsInfo> list = new ArrayList<>();
            // The filter runs over a copy of DjsList; temp receives the same DjsInfo objects, not
            // copies of them.
            list.addAll(DjsList);
             for (DjsInfo info : list) {
                 if(info.classify_id == LocalDataMgr.getInstance().SHOW_CLASSIFY_ID){
                     if (info.id != topInfo.id) {
                         temp.add(info);
                     }
                 }
             }
             //如果不排除置顶，就加入到第一位
             if(!isExcludeTop) temp.add(0,topInfo);
        }
        return temp;
    }

    /**
     * 获取所有的事件列表，topInfo置顶，并且不重复
     *
     * @return
     */
    public static List<DjsInfo> getDjsListWithTop() {
        // Top item first, then every other item from getDjsList(true); empty when the list is
        // empty or no top item is resolved.
        List<DjsInfo> temp = new ArrayList<>();
        if (DjsList != null && !DjsList.isEmpty()) {
            if (topInfo != null) {
                temp.add(topInfo);
                temp.addAll(getDjsList(true));
            }
        }
        return temp;
    }

    /**
     * 根据分类通过id获取一定的数据
     *
     * @param classifyId
     * @return
     */
    public static List<DjsInfo> getDjsListByClassify(int classifyId) {
        List<DjsInfo> temp = new ArrayList<>();
        // Zero or a negative id returns the live DjsList itself, not a copy, so changes made by
        // the caller reach the shared list.
        if (classifyId <= 0) {
            return DjsList;
        } else {
            for (DjsInfo djsInfo : DjsList) {
                if (djsInfo.classify_id == classifyId) {
                    temp.add(djsInfo);
                }
            }
        }
        return temp;
    }

    /**
     * 获取所有的列表记录
     *
     * @return
     */
    public static List<DjsInfo> getAllDjsList() {
        // Returns the shared list itself; it is replaced on the next reload rather than updated in
        // place.
        return DjsList;
    }

    /**
     * 根据id删除数据库倒数日数据
     *
     * @param id
     */
    public static void deleteInfoById(int id) {
        // The loop breaks right after removing, which keeps the for-each iterator from throwing
        // ConcurrentModificationException.
        for (DjsInfo info : DjsList) {
            if (info.id == id) {
                LogUtil.d("实际删除的事件："+info.title+" id="+info.id);
                //删除日历事件
                CalendarUtil.deleteCalendarById(MainApplication.getContext(),info.event_id);
                //移除事件和数据库
                DjsList.remove(info);
                SqlUtils.deleteSQLData("djs_tb", id);
                break;
            }
        }
        //判读是否删除的是置顶的item
        if (null != topInfo && topInfo.id == id) {
            // Deleting the pinned item clears the pin, so the first remaining item becomes the top
            // item.
            setTopId(-1);
        }
    }

    /**
     * 判断列表中的事件有没有过期
     *
     * @return 需要调整时间的item下标
     */
    public static List<Integer> checkAllDjsIsOvertime() {
        // Holds positions in DjsList as it was before the reload below, so after a non-empty
        // result the indices no longer match the reloaded order.
        List<Integer> overTimeList = new ArrayList<>();
        if (DjsList.size() <= 0) return overTimeList;
        // This is the same object as DjsList; checkOverTime changes the items in place and writes
        // their new dates to the table.
        List<DjsInfo> allCurrentList = getAllDjsList();
        for (int i = 0; i < allCurrentList.size(); i++) {
            DjsInfo info = allCurrentList.get(i);
            boolean isOverTime = checkOverTime(info);
            if (isOverTime) {
                overTimeList.add(i);
            }
        }
        // Reload so DjsList carries the new dates in the chosen sort order with topInfo resolved
        // again in the new list.
        if (overTimeList.size() > 0) {
            // Reload to pick up the rewritten dates, in the chosen sort order and with topInfo
            // re-resolved in the new list.
            reGetData();
        }
        return overTimeList;
    }

    /**
     * 判断倒数日事件有没有过期
     *
     * @param dsrEvent
     * @return
     */
    public static boolean checkOverTime(DjsInfo dsrEvent) {
        // Returns true only when a date at or before now was moved forward; future dates that are
        // pulled closer to one period ahead still return false.
        if (dsrEvent == null) return false;
        boolean isOverTime = false;
        boolean isNeedChangeDays = false;
        long period = 0;
        long timeLapse = 0;
        long interval = TimeUtils.getMillisecondToSomeDay(dsrEvent.getRingDetailDate());
        // Zero or negative means the ring date is now or past; each repeat type moves the target
        // one step forward from the stored date, which may still leave it in the past until the
        // next call.
        if (interval <= 0) { //比当前时间还早
            //如果是不循环的事件，就直接跳过
            if (dsrEvent.repeatType == 1) return isOverTime;
            if (dsrEvent.repeatType == 2) { //重复周
                //循环周
                long dsrMillisecond = TimeUtils.getMillisecondFromDates(dsrEvent.target_date) + TimeUtils.getMillisecondFromTime(dsrEvent.choice_time[0], dsrEvent.choice_time[1], 0);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dsrMillisecond);
                calendar.add(Calendar.DAY_OF_MONTH, 7);
                dsrEvent.target_date[0] = calendar.get(Calendar.YEAR);
                dsrEvent.target_date[1] = calendar.get(Calendar.MONTH) + 1;
                dsrEvent.target_date[2] = calendar.get(Calendar.DAY_OF_MONTH);
            } else if (dsrEvent.repeatType == 3) {
                //循环月，月比较直接(+1)设置一下，如果遇到大小月，就用选择的起始日期和目标日期相比较
                int year = dsrEvent.target_date[0];
                int month = dsrEvent.target_date[1] + 1;
                int date = dsrEvent.start_date[2];
                // Month 13 rolls to January of the next year, which needs no clipping since
                // January has 31 days.
                if (month == 13) {//1月
                    month = 1;
                    year++;
                } else if (month == 4 || month == 6 || month == 9 || month == 11) {//4\6\9\11，小月
                    if (date == 31) {
                        date = 30;
                    }
                } else if (month == 2) {//2月
                    boolean isRunNian = false;
                    // Any year divisible by 4 gets a 29-day February here.
                    if (year % 4 == 0 || year % 400 == 0) {
                        isRunNian = true;
                    }
                    if (isRunNian) {
                        if (date == 30 || date == 31) {
                            date = 29;
                        }
                    } else {
                        if (date == 29 || date == 30 || date == 31) {
                            date = 28;
                        }
                    }
                }
                dsrEvent.target_date[0] = year;
                dsrEvent.target_date[1] = month;
                dsrEvent.target_date[2] = date;
            } else if (dsrEvent.repeatType == 4) {//循环年
                // Month and day come from the start date and only the year moves, so a February 29
                // start with target year 2024 becomes 2025-2-28 and goes back to February 29 in
                // 2028.
                int year = dsrEvent.target_date[0];
                int month = dsrEvent.start_date[1];
                int date = dsrEvent.start_date[2];
                year = year + 1;
                if (month == 4 || month == 6 || month == 9 || month == 11) {//4\6\9\11，小月
                    if (date == 31) {
                        date = 30;
                    }
                } else if (month == 2) {//2月
                    boolean isRunNian = false;
                    if (year % 4 == 0 || year % 400 == 0) {
                        isRunNian = true;
                    }
                    if (isRunNian) {
                        if (date == 30 || date == 31) {
                            date = 29;
                        }
                    } else {
                        if (date == 29 || date == 30 || date == 31) {
                            date = 28;
                        }
                    }
                }
                dsrEvent.target_date[0] = year;
                dsrEvent.target_date[1] = month;
                dsrEvent.target_date[2] = date;
            }
            LogUtil.d("事件名称："+dsrEvent.title+" 重新设置日期："+dsrEvent.target_date[0]+"-"+dsrEvent.target_date[1]+"-"+dsrEvent.target_date[2]);
            Map<String, Object> postData = new HashMap<>();
            // Only the three target-date columns are written; the calendar event is not updated on
            // this path.
            postData.put("repeatYear",dsrEvent.target_date[0]);
            postData.put("repeatMonth",dsrEvent.target_date[1]);
            postData.put("repeatDate",dsrEvent.target_date[2]);
            SqlUtils.updateColumnByID("djs_tb",dsrEvent.id,postData);
            isOverTime = true;
            return isOverTime;
        }
        // Non-repeating events are never pulled closer, however far in the future they are.
        if (dsrEvent.repeatType == 1) return isOverTime;
        long aDay = 1000 * 60 * 60 * 24;
        long aWeek = aDay * 7;
        // A month counts as 31 days and a year as 365 days, so monthly and yearly targets are
        // measured with these fixed lengths.
        long aMon = aDay * 31;
        long aYear = aDay * 365;

        if (dsrEvent.repeatType == 2) { //周
            period = aWeek;
        } else if (dsrEvent.repeatType == 3) {//月
            period = aMon;
        } else if (dsrEvent.repeatType == 4) {//年
            period = aYear;
        }

        // Only a target more than one period ahead is moved; a weekly event exactly 7 days ahead
        // is kept.
        if (interval > period) {
            isNeedChangeDays = true;
            timeLapse = interval;
        }
        if (isNeedChangeDays) {
            // Subtracts whole periods until at most one period is left: a weekly event 20 days
            // ahead goes 20 to 13 to 6, so the new target is now plus 6 days.
            while (true) {
                if (timeLapse > period) {
                    timeLapse = timeLapse - period;
                    isNeedChangeDays = true;
                } else {
                    isNeedChangeDays = false;
                }
                if (!isNeedChangeDays) break;
            }
            // 设置新的目标日期
            long nowTimeLong = System.currentTimeMillis();
            // The new target is taken from now plus the remainder, so it keeps the time of day of
            // the current moment and the old date is replaced rather than shifted by whole
            // periods.
            long newTime = nowTimeLong + timeLapse;
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(newTime);
            dsrEvent.target_date[0] = now.get(Calendar.YEAR);
            dsrEvent.target_date[1] = now.get(Calendar.MONTH) + 1;
            dsrEvent.target_date[2] = now.get(Calendar.DAY_OF_MONTH);

            Map<String, Object> postData = new HashMap<>();
            postData.put("repeatYear",dsrEvent.target_date[0]);
            postData.put("repeatMonth",dsrEvent.target_date[1]);
            postData.put("repeatDate",dsrEvent.target_date[2]);
            SqlUtils.updateColumnByID("djs_tb",dsrEvent.id,postData);
        }
        return isOverTime;
    }

    //////////提醒////////////
    public static void checkAllDjsAlert() {
        // Nothing to check on an empty list, and times is then left as it was.
        if (DjsList.size() <= 0) return;
        int num = 0;
        //当前时间
        times = TimeUtils.getNumberToadyDate();//今天的年月日时分秒
        for (int i = 0; i < DjsList.size(); i++) {
            boolean isAlert = checkIsAlert(DjsList.get(i));
            if (isAlert) num++;
        }
        // Any fired alert changed lastAlertTime, so the list is reloaded to match the table.
        if (num > 0) {
            reGetData();
        }
    }

    /**
     * 通过时间判读是否要提醒
     *
     * @param djsInfo
     */
    public static boolean checkIsAlert(DjsInfo djsInfo) {
        // Decoded so TimeUtils.isToday can tell whether this event already alerted today.
        int[] lastAlertTime = TimeUtils.getIntArrayFromMillisecond(djsInfo.lastAlertTime);
        boolean isCanRemind = false;
        if ( djsInfo.remindType != 1) {
            isCanRemind = true;
        }
        boolean isTimeRemind = false;
        // Fires only when the current hour and minute, taken from the times array, match the
        // chosen time, so a check has to run during that minute.
        if ((times[3] == djsInfo.choice_time[0] && times[4] == djsInfo.choice_time[1]) ) {//当前时间和设置的时间相等
            isTimeRemind = true;
        }
        //提醒时间
        boolean isCanDo = false;
        // At most one alert per event per calendar day, based on the last alert time.
        if (!TimeUtils.isToday(lastAlertTime)) {
            isCanDo = true;
        }
        //根据不同的事件类型来做不同的提醒
        if (isCanRemind && isTimeRemind && isCanDo) {
            // Set in memory before the type checks, so for types 3 and 4 it changes even when no
            // notification goes out; only the sending branches write it to the table, and the
            // reload in checkAllDjsAlert restores the stored value.
            djsInfo.lastAlertTime = TimeUtils.getTime();
            //如果是重复提醒，就所有的事件都提醒
            if (djsInfo.remindType == 2) {
                Map<String, Object> postData = new HashMap<>();
                postData.put("lastAlertTime", djsInfo.lastAlertTime);
                SqlUtils.updateColumnByID("djs_tb", djsInfo.id, postData);
                sendNotification(djsInfo);
            } else if (djsInfo.remindType == 3) {//当天提醒
                // The same-day reminder needs today to equal the target date exactly.
                if ((times[0] == djsInfo.target_date[0]) && (times[1] == djsInfo.target_date[1]) && (times[2] == djsInfo.target_date[2])) {
                    Map<String, Object> postData = new HashMap<>();
                    postData.put("lastAlertTime", djsInfo.lastAlertTime);
                    SqlUtils.updateColumnByID("djs_tb", djsInfo.id, postData);
                    sendNotification(djsInfo);
                }
            } else if (djsInfo.remindType == 4) {//前一天提醒
                long currentTimes = TimeUtils.getMillisecondFromDates(new int[]{times[0], times[1], times[2]});
                long djsTimes = TimeUtils.getMillisecondFromDates(djsInfo.target_date);
                // Both are days at 00:00 (each carrying the clock's millisecond), one day apart
                // when the target is tomorrow.
                if (Math.round((djsTimes - currentTimes) / (24 * 60 * 60 * 1000d)) == 1) {
                    Map<String, Object> postData = new HashMap<>();
                    postData.put("lastAlertTime", djsInfo.lastAlertTime);
                    SqlUtils.updateColumnByID("djs_tb", djsInfo.id, postData);
                    sendNotification(djsInfo);
                }
            }
            // True whenever the three conditions matched, even if the type's date test below did
            // not send anything, which is enough to make checkAllDjsAlert reload.
            return true;
        }
        return false;
    }


    /**
     * 提醒
     *
     * @param djsInfo
     */
    private static void sendNotification(DjsInfo djsInfo) {
        String title;
        String msg;
        // Whole days from today to the ring date: 0 is today, positive is days still to go,
        // negative is days already past.
        int dayCount = TimeUtils.getDayNumberToSomeDay(djsInfo.getRingDetailDate());
        if (dayCount == 0) {//今天
            title = djsInfo.title+MainApplication.getContext().getString(R.string.notify_is_today);
            // The three branches pick the title text; the message in each shows the target date as
            // year.month.day.
            msg = MainApplication.getContext().getString(R.string.goal_date) + String.valueOf(djsInfo.target_date[0]) + "." + String.valueOf(djsInfo.target_date[1]) + "." + String.valueOf(djsInfo.target_date[2]);
        } else if (dayCount > 0) {//还有 dayCount 天
            title = djsInfo.title+" "+MainApplication.getContext().getString(R.string.is_still) + Math.abs(dayCount) + MainApplication.getContext().getString(R.string.day);
            msg = MainApplication.getContext().getString(R.string.goal_date) + String.valueOf(djsInfo.target_date[0]) + "." + String.valueOf(djsInfo.target_date[1]) + "." + String.valueOf(djsInfo.target_date[2]);
        } else {//已经过去 xx 天
            title = djsInfo.title+" "+MainApplication.getContext().getString(R.string.had_past) + Math.abs(dayCount) + MainApplication.getContext().getString(R.string.day);
            msg = MainApplication.getContext().getString(R.string.start_date) + String.valueOf(djsInfo.target_date[0]) + "." + String.valueOf(djsInfo.target_date[1]) + "." + String.valueOf(djsInfo.target_date[2]);
        }
        // The id is the event id plus a fixed offset, so each event gets its own notification id.
        NotificationUtil.sendNotification(title,
                msg,
                djsInfo.id + 998,
                NotificationManager.IMPORTANCE_HIGH,
                true, true, "widget://dsr");
    }

    /**
     * The id arrives as a string and is matched against each item's id as text; only the first
     * match is updated, in memory and in the table, and the list is not reloaded.
     */
    public static void setBgIdById(String id,String bgid){
        for(int i =0;i<DjsList.size();i++) {
            DjsInfo djsInfo = DjsList.get(i);
            if (String.valueOf(djsInfo.id).equals(id)) {
                djsInfo.detail_bg_id = bgid;
                Map<String, Object> postData = new HashMap<>();
                postData.put("detail_bg_id", bgid);
                // The row is addressed by the parsed id, which equals the matched item's id.
                SqlUtils.updateColumnByID("djs_tb", Integer.parseInt(id), postData);
                break;
            }
        }
    }
}
