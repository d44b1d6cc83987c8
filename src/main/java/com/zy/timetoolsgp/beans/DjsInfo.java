/*
 * Holds one djs record: a title, start and target dates as {year, month, day} arrays, a {hour,
 * minute} time, repeat and remind type codes, display settings and a category id. The constructor
 * picks a random default color from a fixed palette. The date-number methods encode a date array
 * as a yyyymmdd integer, and getStartDate and getRingDetailDate join a date with choice_time into
 * new five-element arrays.
 */
package com.zy.timetoolsgp.beans;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DjsInfo implements Serializable {
    public int id = 0;
    public String title = "";
    //起始日
    public int[] start_date = new int[3];
    //目标日
    public int[] target_date = new int[3];
    public int[] widget_refresh_date = new int[3];
    /**
     * Two elements, {hour, minute}, which getStartDate and getRingDetailDate copy into indexes 3
     * and 4.
     */
    public int[] choice_time = {9, 0};//9点

    // 重复的类型
    public int repeatType = 1;
    //remind type
    public int remindType = 2;
    public String path = "";
    public String detail_bg_id = "";
    /**
     * A fixed-size list of nine hex colors: Arrays.asList rejects add and remove, and being static
     * the list is shared by every instance.
     */
    public final static List<String> COLORS = Arrays.asList("#cca56a",
            "#82a8b0",
            "#57cf69",
            "#00be9c",
            "#bf7eff",
            "#3f92ff",
            "#ff7b79",
            "#9b9bde",
            "#ffbe00");

    public String defaultColor;
    public int mipmap_id = -1;
    public boolean isTop = false;
    public long lastAlertTime = 0;
    public long event_id = 0;
    //UI相关
    public int detail_type = 0;
    public String fontName = "";
    public int maskProgress = 0;
    public int blurProgress = 0;
    public String textColor = "#ffffff";
    //分类
    public int classify_id = -1;

    public DjsInfo() {
        // Math.random() returns a value in [0, 1), so multiplying by 9 and casting to int gives an
        // index from 0 to 8, always inside COLORS; each new instance may get a different color.
        defaultColor = COLORS.get((int) (Math.random() * COLORS.size()));
    }

    /**
     * 根据实际日期计算的具体八位数
     *
     * @return 8位数如20000102
     */
    public int getStartDateNumber() {
        int year1 = start_date[0];
        int month1 = start_date[1];
        int day1 = start_date[2];

        String time1StrYear = String.valueOf(year1);
        String time1StrMonth = month1 < 10 ? time1StrYear + "0" + month1 : time1StrYear + month1;
        String time1StrDay = day1 < 10 ? time1StrMonth + "0" + day1 : time1StrMonth + day1;
        return Integer.parseInt(time1StrDay);
    }

    /**
     * 根据实际日期计算的具体八位数
     *
     * @return 8位数如20000102
     */
    public int getRepeatDateNumber() {
        // Reads target_date, not a separate repeat field, and uses the same encoding as
        // getStartDateNumber, so {2000, 1, 2} becomes 20000102.
        int year1 = target_date[0];
        int month1 = target_date[1];
        int day1 = target_date[2];

        String time1StrYear = String.valueOf(year1);
        String time1StrMonth = month1 < 10 ? time1StrYear + "0" + month1 : time1StrYear + month1;
        String time1StrDay = day1 < 10 ? time1StrMonth + "0" + day1 : time1StrMonth + day1;
        return Integer.parseInt(time1StrDay);
    }

    /**
     * 获取对应的时分
     *
     * @return 起始日期和提醒时分组成的五位数组
     */
    public int[] getStartDate() {
        // Builds a new array on each call, so the caller can change it without touching start_date
        // or choice_time; {2000, 1, 2} with {9, 0} gives {2000, 1, 2, 9, 0}.
        int[] dates = new int[5];
        dates[0] = start_date[0];
        dates[1] = start_date[1];
        dates[2] = start_date[2];
        dates[3] = choice_time[0];
        dates[4] = choice_time[1];
        return dates;
    }

    /**
     * 获取对应的时分
     *
     * @return 目标日期和提醒时分组成的五位数组
     */
    public int[] getRingDetailDate() {
        int[] dates = new int[5];
        dates[0] = target_date[0];
        dates[1] = target_date[1];
        dates[2] = target_date[2];
        dates[3] = choice_time[0];
        dates[4] = choice_time[1];
        return dates;
    }

    @Override
    public String toString() {
        // The text labels start_date as choice_date and target_date as repeat_date.
        return "DjsInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", choice_date=" + Arrays.toString(start_date) +
                ", repeat_date=" + Arrays.toString(target_date) +
                ", widget_refresh_date=" + Arrays.toString(widget_refresh_date) +
                ", choice_time=" + Arrays.toString(choice_time) +
                ", repeatType=" + repeatType +
                ", remindType=" + remindType +
                ", path='" + path + '\'' +
                ", detail_bg_id='" + detail_bg_id + '\'' +
                ", defaultColor='" + defaultColor + '\'' +
                ", mipmap_id=" + mipmap_id +
                ", isTop=" + isTop +
                ", lastAlertTime=" + lastAlertTime +
                ", event_id=" + event_id +
                ", detail_type=" + detail_type +
                ", fontName='" + fontName + '\'' +
                ", maskProgress=" + maskProgress +
                ", blurProgress=" + blurProgress +
                ", textColor='" + textColor + '\'' +
                ", classify_id=" + classify_id +
                '}';
    }
}
