/*
 * Maps any JSON object to a new default AdCellItem, reading none of its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdCellItem;

import org.json.JSONObject;

public class AdCellItemParser extends JsonParser<AdCellItem> {

    @Override
    protected AdCellItem parse(JSONObject json) {
        return new AdCellItem();
    }
}
