package com.zy.timetoolsgp.beans;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One to-do, a row of backlog_tb. The month is 1-based. A to-do added without a time keeps hour
 * and min at -1 and falls due at the end of its day.
 */
public class BacklogBean implements Serializable {
    private int id;
    private String name;
    private int year;
    private int month;
    private int date;
    private int hour = -1;
    private int min = -1;
    /**
     * 0 none, 1 at the time, 2 five minutes before, 3 one hour before, 4 one day before.
     */
    private int remind_type = 0;
    private boolean finish = false;
    /**
     * True once the reminder has gone off, so it rings only once.
     */
    private boolean ring = false;

    // Worked out by BacklogMgr, not stored in the table
    private boolean hadOverTime = false;
    private String dateTittle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public boolean isHadOverTime() {
        return hadOverTime;
    }

    public void setHadOverTime(boolean hadOverTime) {
        this.hadOverTime = hadOverTime;
    }

    public String getDateTittle() {
        return dateTittle;
    }

    public void setDateTittle(String dateTittle) {
        this.dateTittle = dateTittle;
    }

    public boolean hadSetTime() {
        return hour >= 0 && min >= 0;
    }

    /**
     * The due time in epoch ms: the set hour and minute, or 23:59:59 of the day when no time is
     * set, so an untimed to-do dated today is not overdue before the day ends.
     */
    public long getBacklogMillTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (hadSetTime()) {
            calendar.set(year, month - 1, date, hour, min, 0);
        } else {
            calendar.set(year, month - 1, date, 23, 59, 59);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "BacklogBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", date=" + date +
                ", hour=" + hour +
                ", min=" + min +
                ", remind_type=" + remind_type +
                ", finish=" + finish +
                ", ring=" + ring +
                ", hadOverTime=" + hadOverTime +
                ", dateTittle='" + dateTittle + '\'' +
                '}';
    }
}
