/*
 * Callback receiving the date picked in a calendar, as a long.
 */
package com.zy.timetoolsgp.interfaces;

public interface CalendarCallBack {
    void finish(long selectDate);
}
