/*
 * Builds a TrafficMaster from a traffic page's JSON: page name, title and city, optional ad
 * properties, and one TrafficItem per entry of items, kept in order.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficMasterParser extends JsonParser<TrafficMaster> {

    @Override
    protected TrafficMaster parse(JSONObject json) {
        TrafficMaster master = new TrafficMaster();
        master.setPageName(json.optString("page_name", null));
        master.setPageTitle(json.optString("page_title", null));
        master.setCity(json.optString("city", null));
        // The ad parser is handed the whole object, not the ad_parameters value; the key only
        // decides whether it runs at all.
        if (json.has("ad_parameters")) {
            master.setAdProperties(new AdRequestPropertiesParser().parse(json));
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject report = items.optJSONObject(i);
            TrafficItem item = new TrafficItem();
            item.setId(report.optString("id", null));
            item.setAudioUrl(report.optString("audio_url", null));
            // The image URL falls back to an empty string, not null, when absent.
            item.setImageUrl(report.optString("image_url", ""));
            item.setImageMd5(report.optString("image_md5", null));
            // An absent road_condition becomes -1, so it can be told apart from a reported 0.
            item.setRoadCondition(report.optInt("road_condition", -1));
            item.setLine1(report.optString("line1", null));
            item.setLine2(report.optString("line2", null));
            master.getItems().add(item);
        }
        return master;
    }
}
