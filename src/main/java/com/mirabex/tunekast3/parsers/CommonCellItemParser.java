/*
 * Turns any JSON object into a fresh default CommonCellItem without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CommonCellItem;

import org.json.JSONObject;

public class CommonCellItemParser extends JsonParser<CommonCellItem> {

    @Override
    protected CommonCellItem parse(JSONObject json) {
        return new CommonCellItem();
    }
}
