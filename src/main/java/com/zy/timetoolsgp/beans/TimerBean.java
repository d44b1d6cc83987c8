package com.zy.timetoolsgp.beans;

import java.io.Serializable;

/**
 * A countdown timer: a name and its duration in milliseconds.
 */
public class TimerBean implements Serializable {
    private final String name;
    private final long time;

    public TimerBean(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
