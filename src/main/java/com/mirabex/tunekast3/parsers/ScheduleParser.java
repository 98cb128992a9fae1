package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Schedule;

import org.json.JSONObject;

public class ScheduleParser extends JsonParser<Schedule> {

    @Override
    protected Schedule parse(JSONObject json) {
        return new Schedule();
    }
}
