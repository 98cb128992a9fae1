package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.DownloadItem;

import org.json.JSONObject;

public class DownloadItemParser extends JsonParser<DownloadItem> {

    @Override
    protected DownloadItem parse(JSONObject json) {
        return new DownloadItem();
    }
}
