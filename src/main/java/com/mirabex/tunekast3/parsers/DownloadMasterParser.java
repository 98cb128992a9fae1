/*
 * Maps any JSON object to a new default DownloadMaster, reading none of its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.DownloadMaster;

import org.json.JSONObject;

public class DownloadMasterParser extends JsonParser<DownloadMaster> {

    @Override
    protected DownloadMaster parse(JSONObject json) {
        return new DownloadMaster();
    }
}
