/*
 * Holds one entry linked to a djs record through djs_id, with its own id, title, content and three
 * dates, each kept as a {year, month, day} array. Setters build a fresh array for a date, getters
 * hand back the live array, and each DateNumber method turns one array into a yyyymmdd integer for
 * comparing and ordering. isTarget and isStart match the entry's own date against the target and
 * start dates field by field.
 */
package com.zy.timetoolsgp.beans;

import java.io.Serializable;
import java.util.Arrays;

public class DairyBean implements Serializable {

    public int djs_id = -1;
    public int id = -1;
    public String tittle;
    public String content;
    /**
     * Unlike the other fields this one is not public, so code outside this package reaches it only
     * through isShowTarget and setShowTarget.
     */
    boolean showTarget = false;

    /**
     * Each array holds {year, month, day} and starts as zeros, so until it is set its DateNumber
     * method returns 0 and the arrays compare equal to one another.
     */
    public int[] startDates = new int[3];
    public int[] dairyDates = new int[3];
    public int[] targetDates = new int[3];

    public DairyBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDjs_id() {
        return djs_id;
    }

    public void setDjs_id(int djs_id) {
        this.djs_id = djs_id;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * 是否使用倒数日的目标日期
     */
    public boolean isShowTarget() {
        return showTarget;
    }

    public void setShowTarget(boolean showTarget) {
        this.showTarget = showTarget;
    }

    public int[] getDairyDates() {
        return dairyDates;
    }

    /**
     * Replaces the array instead of writing into it, so an array taken earlier from getDairyDates
     * no longer tracks this entry.
     */
    public void setDairyDates(int year, int month, int day) {
        dairyDates = new int[3];
        this.dairyDates[0] = year;
        this.dairyDates[1] = month;
        this.dairyDates[2] = day;
    }

    /**
     * Joins the year with a zero-padded month and day as text and parses the result, which gives
     * year*10000+month*100+day for month and day in 0..99, so a larger number means a later date.
     * For example 2024, 3, 7 becomes "2024"+"03"+"07" = 20240307. A negative month or day puts a
     * minus sign in the middle of the string, and parseInt then throws NumberFormatException.
     */
    public int getDairyDateNumber() {
        int year1 = dairyDates[0];
        int month1 = dairyDates[1];
        int day1 = dairyDates[2];

        String time1StrYear = String.valueOf(year1);
        String time1StrMonth = month1 < 10 ? time1StrYear + "0" + month1 : time1StrYear + month1;
        String time1StrDay = day1 < 10 ? time1StrMonth + "0" + day1 : time1StrMonth + day1;
        return Integer.parseInt(time1StrDay);
    }

    public int[] getTargetDates() {
        return targetDates;
    }

    public void setTargetDates(int year, int month, int day) {
        this.targetDates = new int[3];
        this.targetDates[0] = year;
        this.targetDates[1] = month;
        this.targetDates[2] = day;
    }

    /**
     * Uses the same yyyymmdd encoding as getDairyDateNumber.
     */
    public int getTargetDateNumber() {
        int year1 = targetDates[0];
        int month1 = targetDates[1];
        int day1 = targetDates[2];

        String time1StrYear = String.valueOf(year1);
        String time1StrMonth = month1 < 10 ? time1StrYear + "0" + month1 : time1StrYear + month1;
        String time1StrDay = day1 < 10 ? time1StrMonth + "0" + day1 : time1StrMonth + day1;
        return Integer.parseInt(time1StrDay);
    }

    public int[] getStartDates() {
        return startDates;
    }

    public void setStartDates(int year, int month, int day) {
        this.startDates = new int[3];
        this.startDates[0] = year;
        this.startDates[1] = month;
        this.startDates[2] = day;
    }

    /**
     * Uses the same yyyymmdd encoding as getDairyDateNumber.
     */
    public int getStartDateNumber() {
        int year1 = startDates[0];
        int month1 = startDates[1];
        int day1 = startDates[2];

        String time1StrYear = String.valueOf(year1);
        String time1StrMonth = month1 < 10 ? time1StrYear + "0" + month1 : time1StrYear + month1;
        String time1StrDay = day1 < 10 ? time1StrMonth + "0" + day1 : time1StrMonth + day1;
        return Integer.parseInt(time1StrDay);
    }

    /**
     * 是否为倒数日的目标日期
     */
    public boolean isTarget() {
        // Both arrays start as zeros, so this returns true until either date is set; isStart
        // behaves the same way.
        return this.dairyDates[0] == this.targetDates[0]
                && this.dairyDates[1] == this.targetDates[1]
                && this.dairyDates[2] == this.targetDates[2];
    }

    /**
     * 是否为倒数日的起始日期
     */
    public boolean isStart() {
        return this.dairyDates[0] == this.startDates[0]
                && this.dairyDates[1] == this.startDates[1]
                && this.dairyDates[2] == this.startDates[2];
    }

    @Override
    public String toString() {
        return "DairyBean{" +
                "djs_id=" + djs_id +
                ", id=" + id +
                ", tittle='" + tittle + '\'' +
                ", content='" + content + '\'' +
                ", showTarget='" + showTarget + '\'' +
                ", startDates=" + Arrays.toString(startDates) +
                ", dairyDates=" + Arrays.toString(dairyDates) +
                ", targetDates=" + Arrays.toString(targetDates) +
                '}';
    }
}
