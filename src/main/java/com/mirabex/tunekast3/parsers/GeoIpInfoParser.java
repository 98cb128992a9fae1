/*
 * Maps any JSON object to a new default GeoIpInfo, ignoring its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.GeoIpInfo;

import org.json.JSONObject;

public class GeoIpInfoParser extends JsonParser<GeoIpInfo> {

    @Override
    protected GeoIpInfo parse(JSONObject json) {
        return new GeoIpInfo();
    }
}
