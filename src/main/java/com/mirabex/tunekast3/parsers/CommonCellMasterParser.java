/*
 * Maps any JSON object to a new default CommonCellMaster, ignoring every key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CommonCellMaster;

import org.json.JSONObject;

public class CommonCellMasterParser extends JsonParser<CommonCellMaster> {

    @Override
    protected CommonCellMaster parse(JSONObject json) {
        return new CommonCellMaster();
    }
}
