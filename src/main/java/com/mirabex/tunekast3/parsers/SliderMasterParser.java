/*
 * Maps a JSON object to a fresh, empty SliderMaster; none of the object's keys are read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.SliderMaster;

import org.json.JSONObject;

public class SliderMasterParser extends JsonParser<SliderMaster> {

    @Override
    protected SliderMaster parse(JSONObject json) {
        return new SliderMaster();
    }
}
