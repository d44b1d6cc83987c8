/*
 * Builds the diary timeline shown for one countdown event and writes single diary rows back.
 * Stored rows for the event are loaded from dairy_tb. For repeating events, up to 100 generated
 * occurrence entries (yearly count, weekly, monthly or yearly) are merged in, so a stored row on
 * the same date keeps its id and content. The list is then sorted by date and given a target-day
 * entry and a today placeholder where missing. A last pass links each untargeted entry to the next
 * occurrence, flags the first occurrence that follows the entry dated today, and fills blank
 * titles with a day count relative to the target. addDairy and updateDairy save one entry,
 * choosing insert or update by its id.
 */
package com.zy.timetoolsgp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SqlUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DairyMgr {

    /**
     * The three steps must run in this order: addRepeatDairy sorts the list and inserts the today
     * and target entries, and supplementTime then walks that sorted list and groups entries by
     * position.
     */
    public static List<DairyBean> getDairyListByDjsId(Context context, DjsInfo djsInfo) {
        Map<String, Object> tree = new HashMap<>();
        tree.put("djs_id", djsInfo.id);
        // Rows are matched only by djs_id; wrapping them in a new ArrayList gives a list the later
        // steps can insert into and remove from in place.
        List<DairyBean> listData = new ArrayList<>(SqlUtils.selectByValue("dairy_tb", tree));

        //补充重复日记
        addRepeatDairy(djsInfo, listData);
        //补充时间数据
        supplementTime(context, djsInfo, listData);

        return listData;
    }

    /**
     * 如果是重复性的事件类型，则补充接下来100次的数据，便于日记展示
     */
    private static void addRepeatDairy(DjsInfo djsInfo, List<DairyBean> listData) {
        //旧数据
        List<DairyBean> oldDatas = new ArrayList<>(listData);

        // Each generated entry is matched against oldDatas, the snapshot taken above, so
        // replacements made in listData during the loops do not change which stored rows are
        // searched. Types other than 1 to 4 add nothing here but are still sorted and may still
        // get a today entry.
        if (djsInfo.repeatType == 1) {
            //每年都有，则添加接下来100年的日记
            int startYear = djsInfo.start_date[0];
            int startMonth = djsInfo.start_date[1];
            int startDay = djsInfo.start_date[2];

            for (int i = 1; i <= 100; i++) {
                int nextYear = startYear + i;
                boolean startIsLeap = false;
                // The start year's leap status is the same on every pass; it only matters for a 29
                // February start.
                if ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) {
                    startIsLeap = true;
                }
                boolean nextYearIsLeap = false;
                if ((nextYear % 4 == 0 && nextYear % 100 != 0) || nextYear % 400 == 0) {
                    nextYearIsLeap = true;
                }
                int nextDay = startDay;
                // Example: a start of 2024-02-29 gives 2025-02-28 for i=1 and 2028-02-29 for i=4;
                // any other start day is copied unchanged into year start+i.
                if (startIsLeap && startMonth == 2 && startDay == 29) {
                    if (nextYearIsLeap) {
                        nextDay = 29;
                    } else {
                        nextDay = 28;
                    }
                }

                DairyBean bean = new DairyBean();
                // The title is the ordinal count plus the anniversary text, e.g. 3 for the third
                // year; supplementTime only fills empty titles, so this one is kept.
                bean.setTittle((i) + MainApplication.getContext().getString(R.string.zhou_nian));
                bean.setDjs_id(djsInfo.id);
                bean.setStartDates(startYear, startMonth, startDay);
                bean.setDairyDates(nextYear, startMonth, nextDay);
                // For this type the target stays at the start date, not the entry date;
                // supplementTime resets it to the start date again anyway.
                bean.setTargetDates(startYear, startMonth, startDay);

                // A stored row on the same date number is replaced by the generated entry at the
                // stored row's index, and it hands over its id and content so a later save updates
                // that row. Only the first match is used, so a second stored row on that date
                // stays as a separate entry. Unmatched entries are appended and put in order by
                // orderByDate.
                boolean isNew = true;
                for (DairyBean oldBean : oldDatas) {
                    if (oldBean.getDairyDateNumber() == bean.getDairyDateNumber()) {
                        bean.setId(oldBean.getId());
                        bean.setContent(oldBean.getContent());
                        int index = listData.indexOf(oldBean);
                        listData.remove(index);
                        listData.add(index, bean);
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    listData.add(bean);
                }
            }
        } else if (djsInfo.repeatType == 2) {
            //每周的话
            LogUtil.i("开始补充日志：" + djsInfo.toString());
            // The start instant combines the start date with the time built from choice_time; only
            // the calendar date of each result is used below.
            long start = TimeUtils.getMillisecondFromDates(djsInfo.start_date) + TimeUtils.getMillisecondFromTime(djsInfo.choice_time[0], djsInfo.choice_time[1], 0);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < 100; i++) {
                // Each pass resets to the start and adds i*7 days, so i=0 is the start date and
                // i=99 lands 693 days after it. Calendar carries the day across month and year
                // ends, and MONTH is zero-based, hence the +1 below.
                calendar.setTimeInMillis(start);
                calendar.add(Calendar.DAY_OF_MONTH, i * 7);

                DairyBean bean = new DairyBean();
                bean.setTittle(djsInfo.title);
                bean.setDjs_id(djsInfo.id);
                bean.setStartDates(djsInfo.start_date[0], djsInfo.start_date[1], djsInfo.start_date[2]);
                bean.setDairyDates(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                bean.setTargetDates(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                boolean isNew = true;
                for (DairyBean oldBean : oldDatas) {
                    if (oldBean.getDairyDateNumber() == bean.getDairyDateNumber()) {
                        bean.setId(oldBean.getId());
                        bean.setContent(oldBean.getContent());
                        int index = listData.indexOf(oldBean);
                        listData.remove(index);
                        listData.add(index, bean);
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    listData.add(bean);
                }
                LogUtil.i(bean.tittle + bean.toString());
            }
        } else if (djsInfo.repeatType == 3) {
            //每月
            int nextYear = djsInfo.start_date[0];
            // The first pass (i=0) is the start month itself; each later pass steps one month,
            // wrapping 13 to January of the next year.
            int nextMonth = djsInfo.start_date[1];

            for (int i = 0; i < 100; i++) {
                if (i > 0) nextMonth = nextMonth + 1;
                // The day is reset from the start each pass, so a clamp affects one month only,
                // e.g. a start on 31 January 2024 gives 29 February 2024 and then 31 March 2024.
                int nextDay = djsInfo.start_date[2];
                //有些月份没有31号，记得补齐数据
                if (nextMonth == 13) {
                    nextYear++;
                    nextMonth = 1;
                } else if (nextMonth == 4 || nextMonth == 6 || nextMonth == 9 || nextMonth == 11) {
                    if (nextDay == 31) {
                        nextDay = 30;
                    }
                } else if (nextMonth == 2) {
                    boolean isLeap = false;
                    if ((nextYear % 4 == 0 && nextYear % 100 != 0) || nextYear % 400 == 0) {
                        isLeap = true;
                    }
                    if (isLeap) {
                        if (nextDay == 31 || nextDay == 30) {
                            nextDay = 29;
                        }
                    } else {
                        if (nextDay == 31 || nextDay == 30 || nextDay == 29) {
                            nextDay = 28;
                        }
                    }
                }

                DairyBean bean = new DairyBean();
                bean.setTittle(djsInfo.title);
                bean.setDjs_id(djsInfo.id);
                bean.setStartDates(djsInfo.start_date[0], djsInfo.start_date[1], djsInfo.start_date[2]);
                bean.setDairyDates(nextYear, nextMonth, nextDay);
                bean.setTargetDates(nextYear, nextMonth, nextDay);

                boolean isNew = true;
                for (DairyBean oldBean : oldDatas) {
                    if (oldBean.getDairyDateNumber() == bean.getDairyDateNumber()) {
                        bean.setId(oldBean.getId());
                        bean.setContent(oldBean.getContent());
                        int index = listData.indexOf(oldBean);
                        listData.remove(index);
                        listData.add(index, bean);
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    listData.add(bean);
                }
            }
        } else if (djsInfo.repeatType == 4) {
            //每年
            //添加接下来100年的日记
            int nextYear = djsInfo.start_date[0];
            int nextMonth = djsInfo.start_date[1];

            for (int i = 0; i < 100; i++) {
                if (i > 0) nextYear = nextYear + 1;
                // i=0 is the start year and each later pass adds one year in the start month; the
                // day clamp matches the monthly case, e.g. a 29 February 2024 start gives 28
                // February 2025 and 29 February 2028.
                int nextDay = djsInfo.start_date[2];
                //有些月份没有31号，记得补齐数据
                if (nextMonth == 4 || nextMonth == 6 || nextMonth == 9 || nextMonth == 11) {
                    if (nextDay == 31) {
                        nextDay = 30;
                    }
                } else if (nextMonth == 2) {
                    boolean isLeap = false;
                    if ((nextYear % 4 == 0 && nextYear % 100 != 0) || nextYear % 400 == 0) {
                        isLeap = true;
                    }
                    if (isLeap) {
                        if (nextDay == 31 || nextDay == 30) {
                            nextDay = 29;
                        }
                    } else {
                        if (nextDay == 31 || nextDay == 30 || nextDay == 29) {
                            nextDay = 28;
                        }
                    }
                }

                DairyBean bean = new DairyBean();
                bean.setTittle(djsInfo.title);
                bean.setDjs_id(djsInfo.id);
                bean.setStartDates(djsInfo.start_date[0], djsInfo.start_date[1], djsInfo.start_date[2]);
                bean.setDairyDates(nextYear, nextMonth, nextDay);
                bean.setTargetDates(nextYear, nextMonth, nextDay);

                boolean isNew = true;
                for (DairyBean oldBean : oldDatas) {
                    if (oldBean.getDairyDateNumber() == bean.getDairyDateNumber()) {
                        bean.setId(oldBean.getId());
                        bean.setContent(oldBean.getContent());
                        int index = listData.indexOf(oldBean);
                        listData.remove(index);
                        listData.add(index, bean);
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    listData.add(bean);
                }
            }
        }

        //然后再把他们按进度时间排序
        orderByDate(listData);

        //最后，根据事件类型，添加截止日和正数日记在对应位置
        int todayNumber = TimeUtils.getTodayDateNumber();
        // hadToday is true only when the event starts today; in that case no today placeholder is
        // added below, even if the list has no entry for today.
        boolean hadToday = TimeUtils.isToday(djsInfo.getStartDate());
        boolean hadTarget = true;

        // Only type 1 reaches the target-day step; for every other type it is skipped.
        if (djsInfo.repeatType == 1) {
            hadTarget = false;
        }

        LogUtil.i("开始补充今日日记 hadToday=" + hadToday);
        LogUtil.i("开始补充目标日记 hadTarget=" + hadTarget);

        int startYear = djsInfo.start_date[0];
        int startMonth = djsInfo.start_date[1];
        int startDay = djsInfo.start_date[2];
        int targetYear = djsInfo.target_date[0];
        int targetMonth = djsInfo.target_date[1];
        int targetDay = djsInfo.target_date[2];
        int todayYear = Calendar.getInstance().get(Calendar.YEAR);
        int todayMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        //周年类事件：补充一个截止日日志，或把起始日的日志标记为目标日
        if (!hadTarget) {
            // Walks the sorted list and stops at the first entry on or after the start date. A
            // later entry gets a new flagged entry placed just before it, whose dairy and target
            // dates come from target_date. An entry exactly on the start date is retitled and
            // flagged instead. If every entry lies before the start date, nothing changes.
            for (DairyBean dairy : listData) {
                LogUtil.i("添加起始日的空白日志1：" + dairy.getDairyDateNumber() + " - " + todayNumber);
                if (dairy.getDairyDateNumber() > djsInfo.getStartDateNumber()) {
                    DairyBean bean = new DairyBean();
                    bean.setTittle(djsInfo.title);
                    bean.setDjs_id(djsInfo.id);
                    bean.setShowTarget(true);
                    bean.setStartDates(startYear, startMonth, startDay);
                    bean.setDairyDates(targetYear, targetMonth, targetDay);
                    bean.setTargetDates(targetYear, targetMonth, targetDay);
                    // Inserting inside the for-each works only because the break right after ends
                    // the loop before its iterator is used again.
                    listData.add(listData.indexOf(dairy), bean);
                    LogUtil.i("添加起始日的空白日志1：" + bean.toString());
                    break;
                } else if (dairy.getDairyDateNumber() == djsInfo.getStartDateNumber()) {
                    dairy.setTittle(djsInfo.title);
                    dairy.setShowTarget(true);
                    break;
                }
            }
        }
        //今天的日志
        if (!hadToday) {
            //没有就补充一个
            // It goes before the first later entry, or last when every entry lies before today
            // (e.g. a weekly event started over 100 weeks ago); -1 when today already has one.
            int todayIndex = listData.size();
            for (DairyBean dairy : listData) {
                LogUtil.i("添加今天的空白日志1：" + dairy.getDairyDateNumber() + " - " + todayNumber);
                if (dairy.getDairyDateNumber() > todayNumber) {
                    todayIndex = listData.indexOf(dairy);
                    break;
                } else if (dairy.getDairyDateNumber() == todayNumber) {
                    todayIndex = -1;
                    break;
                }
            }
            if (todayIndex >= 0) {
                DairyBean bean = new DairyBean();
                bean.setTittle(MainApplication.getContext().getString(R.string.today));
                bean.setDjs_id(djsInfo.id);
                bean.setStartDates(startYear, startMonth, startDay);
                bean.setDairyDates(todayYear, todayMonth, todayDay);
                // No target dates are set on this placeholder; for non-anniversary types
                // supplementTime gives it the target of the next occurrence.
                listData.add(todayIndex, bean);
                LogUtil.i("添加今天的空白日志1：" + bean.toString());
            }
        }
    }

    /**
     * 按时间正序排序
     */
    private static void orderByDate(List<DairyBean> datas) {
        // Null or empty lists are left untouched.
        if (datas != null && !datas.isEmpty()) {
            LogUtil.i("排序前日志列表：" + datas);
            int count = datas.size();
            DairyBean[] beans = new DairyBean[count];

            for (int i = 0; i < datas.size(); i++) {
                beans[i] = datas.get(i);
            }

            // Bubble sort, ascending by date number; the strict > keeps entries with equal dates
            // in their current relative order. Example: dates 5, 3, 4 become 3, 4, 5 in the first
            // pass as 5 moves to the end.
            for (int i = 0; i < count - 1; i++) {
                for (int j = 0; j < count - i - 1; j++) {
                    if (beans[j].getDairyDateNumber() > beans[j + 1].getDairyDateNumber()) {
                        DairyBean tt = beans[j + 1];
                        beans[j + 1] = beans[j];
                        beans[j] = tt;
                    }
                }
            }

            // The sorted order is written back into the same list object, so the caller's
            // reference sees it.
            datas.clear();
            Collections.addAll(datas, beans);
            LogUtil.i("排序后日志列表：" + datas);
        }
    }

    /**
     * 给这堆日记，添加相对时和时间，排版后展示
     */
    private static void supplementTime(Context context, DjsInfo djsInfo, List<DairyBean> listData) {
        String isTodayText = context.getString(R.string.is_today);
        String isStillText = context.getString(R.string.is_still);
        String hadPastText = context.getString(R.string.had_past);

        // weizhi holds entries with no target yet (target date number 0) until the next entry that
        // falls on its own target date. sign is true between the entry dated today and the next
        // such occurrence.
        List<DairyBean> weizhi = new ArrayList<>();
        int todayDateNumber = TimeUtils.getTodayDateNumber();
        boolean sign = false;
        for (DairyBean dairy : listData) {
            // Anniversary entries all point at the start date and skip grouping and flagging;
            // their showTarget flag comes only from addRepeatDairy.
            if (djsInfo.repeatType == 1) {
                //周年类事件，目标日和起始日都设为事件的起始日
                dairy.setTargetDates(djsInfo.getStartDate()[0], djsInfo.getStartDate()[1], djsInfo.getStartDate()[2]);
                dairy.setStartDates(djsInfo.getStartDate()[0], djsInfo.getStartDate()[1], djsInfo.getStartDate()[2]);
                continue;
            }

            //为日记归入目标日
            if (dairy.getTargetDateNumber() == 0) {
                weizhi.add(dairy);
            } else {
                //找到目标日了
                if (dairy.getDairyDateNumber() == dairy.getTargetDateNumber()) {
                    // Every pending entry takes this occurrence's date as its target, e.g. a
                    // stored entry on 3 March ahead of a monthly occurrence on 15 March counts
                    // down to 15 March. Pending entries after the last occurrence keep target 0.
                    for (DairyBean bean : weizhi) {
                        bean.setTargetDates(dairy.getTargetDates()[0], dairy.getTargetDates()[1], dairy.getTargetDates()[2]);
                    }
                    weizhi.clear();
                }
            }

            //为当前日记设置目标日
            if (!sign) {
                //再今天日之前，看是否到达当前时间的日记
                if (dairy.getDairyDateNumber() == todayDateNumber) {
                    // The entry dated today is not flagged itself, because the flag check runs
                    // only on the entries after it.
                    sign = true;
                }
            } else {
                //今天日之后，看是否到达了目标日，到达了，就设置此日记为目标日
                if (dairy.getDairyDateNumber() == dairy.getTargetDateNumber()) {
                    // Only the first occurrence after today's entry is flagged; once sign is
                    // reset, another flag needs another entry dated today.
                    dairy.setShowTarget(true);
                    //还原标记，可以继续寻找目标时间点
                    sign = false;
                }
            }
        }

        //最后，添加标题时间
        for (DairyBean dairy : listData) {
            // Only entries still without a title are filled. dayDiff is target days minus entry
            // days, e.g. entry on day 10 and target on day 13 gives 3, so the title becomes title
            // + is_still + " 3 " + day text. A negative value uses had_past with the absolute
            // count.
            if (TextUtils.isEmpty(dairy.getTittle())) {
                //补充相对时
                int[] dairyTime = new int[]{dairy.getDairyDates()[0], dairy.getDairyDates()[1], dairy.getDairyDates()[2], 0, 0};
                int[] targetTime = new int[]{dairy.getTargetDates()[0], dairy.getTargetDates()[1], dairy.getTargetDates()[2], 0, 0};
                // Both dates go through the same TimeUtils day count, so only their difference
                // matters.
                int daysToDairy = TimeUtils.getDayNumberToSomeDay(dairyTime);
                int daysToTarget = TimeUtils.getDayNumberToSomeDay(targetTime);
                int dayDiff = daysToTarget - daysToDairy;
                if (dayDiff == 0) {
                    dairy.setTittle(djsInfo.title + isTodayText);
                } else if (dayDiff > 0) {
                    dairy.setTittle(djsInfo.title + isStillText + " " + Math.abs(dayDiff) + " " + MainApplication.getContext().getString(R.string.day));
                } else {
                    dairy.setTittle(djsInfo.title + hadPastText + " " + Math.abs(dayDiff) + " " + MainApplication.getContext().getString(R.string.day));
                }
            }
        }
    }

    public static void addDairy(DairyBean dairy) {
        // An id other than -1 means the entry is already stored and is updated; -1 inserts a new
        // row. Entries merged in addRepeatDairy carry the stored id, so saving one of them updates
        // that row.
        if (dairy.getId() != -1) {
            updateDairy(dairy);
        } else {
            LogUtil.i("添加日志");
            Map<String, Object> tree = new HashMap<>();
            tree.put("djs_id", dairy.getDjs_id());
            tree.put("content", dairy.getContent());
            tree.put("year", dairy.getDairyDates()[0]);
            tree.put("month", dairy.getDairyDates()[1]);
            tree.put("date", dairy.getDairyDates()[2]);
            // Only djs_id, content and the dairy date are written; title, start and target dates
            // are not stored and are derived again each time getDairyListByDjsId runs.
            SqlUtils.addSQLData("dairy_tb", tree);
        }
    }

    public static void updateDairy(DairyBean dairy) {
        LogUtil.i("更新日志");
        Map<String, Object> column = new HashMap<>();
        column.put("djs_id", dairy.getDjs_id());
        column.put("content", dairy.getContent());
        column.put("year", dairy.getDairyDates()[0]);
        column.put("month", dairy.getDairyDates()[1]);
        column.put("date", dairy.getDairyDates()[2]);
        // The row is matched by id and the same five columns as an insert are rewritten, the date
        // included, so changing an entry's date moves the stored row too.
        SqlUtils.updateColumnByID("dairy_tb", dairy.getId(), column);
    }
}
