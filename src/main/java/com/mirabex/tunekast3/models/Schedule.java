/*
 * Holds a station's week as seven per-day lists that the constructor creates empty. Every slot of
 * the array is therefore non-null from the start, and a parser only appends ScheduleItems to the
 * right day.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A station's week of programmes, one list a day from Monday (index 0) to Sunday.
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The programmes of one day. */
    public static class ScheduleByDay implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<ScheduleItem> scheduleItems = new ArrayList<>();

        public List<ScheduleItem> getScheduleItems() {
            return scheduleItems;
        }
    }

    private String pageName;
    /**
     * The length is fixed at 7, with index 6 for Sunday. An index outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ScheduleByDay[] scheduleByDaysList = new ScheduleByDay[7];

    public Schedule() {
        for (int day = 0; day < scheduleByDaysList.length; day++) {
            scheduleByDaysList[day] = new ScheduleByDay();
        }
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Returns the array itself, not a copy, so storing into it replaces a day of this schedule.
     */
    public ScheduleByDay[] getScheduleByDaysList() {
        return scheduleByDaysList;
    }
}
