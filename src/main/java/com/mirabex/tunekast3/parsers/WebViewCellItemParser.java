/*
 * Produces a fresh WebViewCellItem for the base parser, leaving the JSON object's keys unread.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.WebViewCellItem;

import org.json.JSONObject;

public class WebViewCellItemParser extends JsonParser<WebViewCellItem> {

    @Override
    protected WebViewCellItem parse(JSONObject json) {
        return new WebViewCellItem();
    }
}
