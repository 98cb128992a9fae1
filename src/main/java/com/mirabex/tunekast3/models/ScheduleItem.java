/*
 * Stores one programme's start time, end time and name as strings that never change. The times are
 * kept as text and never parsed or compared here, so any ordering or overlap check belongs to
 * whoever reads them.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One programme of a schedule day; times as the server writes them ("HH:mm").
 */
public class ScheduleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String startTime;
    private final String endTime;
    private final String showName;

    public ScheduleItem(String startTime, String endTime, String showName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.showName = showName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getShowName() {
        return showName;
    }
}
