/*
 * Fills a Schedule with the page name and, day slot by day slot, the programmes of the days array,
 * each read as start time, end time and show name strings.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "days": seven lists of programmes from Monday on; days the server leaves out stay empty.
 */
public class ScheduleParser extends JsonParser<Schedule> {

    @Override
    protected Schedule parse(JSONObject json) {
        Schedule schedule = new Schedule();
        schedule.setPageName(json.optString("page_name", null));
        JSONArray days = json.optJSONArray("days");
        // Entries past the seventh are ignored and a missing days array leaves every day
        // untouched; for example, 9 entries fill days 0 to 6 only.
        for (int day = 0; days != null && day < Math.min(days.length(), 7); day++) {
            JSONArray items = days.optJSONArray(day);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Needs Schedule to supply a day array of at least seven slots, each already
                // holding its list; optString without a fallback gives "" for an absent key.
                schedule.getScheduleByDaysList()[day].getScheduleItems().add(new ScheduleItem(
                        item.optString("start_time"), item.optString("end_time"), item.optString("show_name")));
            }
        }
        return schedule;
    }
}
