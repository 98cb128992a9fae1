/*
 * Turns any JSON object into a fresh default CurrentMasterItem; none of the object's keys are
 * read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CurrentMasterItem;

import org.json.JSONObject;

public class CurrentMasterItemParser extends JsonParser<CurrentMasterItem> {

    @Override
    protected CurrentMasterItem parse(JSONObject json) {
        return new CurrentMasterItem();
    }
}
