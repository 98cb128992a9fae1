/*
 * Each call yields a new, empty WebViewCellMaster; none of the given JSON object's keys are read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.WebViewCellMaster;

import org.json.JSONObject;

public class WebViewCellMasterParser extends JsonParser<WebViewCellMaster> {

    @Override
    protected WebViewCellMaster parse(JSONObject json) {
        return new WebViewCellMaster();
    }
}
