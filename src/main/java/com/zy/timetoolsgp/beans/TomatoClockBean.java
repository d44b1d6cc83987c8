/*
 * Holds one timer setup: id, name, background resource id, background music, a long time value, a
 * remaining amount that starts at 1 and a count of completed runs, exposed through getters,
 * setters and toString.
 */
package com.zy.timetoolsgp.beans;

import java.io.Serializable;

public class TomatoClockBean implements Serializable {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * and skip the setters. No constructor is declared, so only the default one exists, and id,
     * bg_source_id and time start at 0.
     */
    int id;
    String name;
    int bg_source_id;
    //bgm
    String bgm;
    long time;
    //Remaining time
    float remaining = 1;
    //Completed times
    int finish_times = 0;

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBg_source_id() {
        return bg_source_id;
    }

    public void setBg_source_id(int bg_source_id) {
        this.bg_source_id = bg_source_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getRemaining() {
        return remaining;
    }

    public void setRemaining(float remaining) {
        this.remaining = remaining;
    }

    public int getFinish_times() {
        return finish_times;
    }

    public void setFinish_times(int finish_times) {
        this.finish_times = finish_times;
    }

    @Override
    public String toString() {
        return "TomatoClockBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", bg_source_id=" + bg_source_id +
                ", time=" + time +
                ", bgm='" + bgm + '\'' +
                ", remaining=" + remaining +
                ", finish_times=" + finish_times +
                '}';
    }
}
