/*
 * Maps any JSON object to a new default AdCellMaster without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdCellMaster;

import org.json.JSONObject;

public class AdCellMasterParser extends JsonParser<AdCellMaster> {

    @Override
    protected AdCellMaster parse(JSONObject json) {
        return new AdCellMaster();
    }
}
