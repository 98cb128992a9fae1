/*
 * Builds a PageMaster from page ids, ad settings and an "items" array, turning each object entry
 * into a PageMasterItem through one shared parser, and keeps the whole input as JSON text on the
 * page.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PageMaster;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageMasterParser extends JsonParser<PageMaster> {

    /**
     * Holds no state between calls, so one instance serves all items.
     */
    private final PageMasterItemParser itemParser = new PageMasterItemParser();

    @Override
    protected PageMaster parse(JSONObject json) {
        PageMaster page = new PageMaster();
        page.setPageId(json.optString("page_id", null));
        page.setPageName(json.optString("page_name", null));
        page.setAdPartnerId(json.optString("ad_partner_id", null));
        page.setAdSiteId(json.optString("ad_site_id", null));
        // The value of "ad_parameters" goes into setAdParamaters.
        page.setAdParamaters(json.optString("ad_parameters", null));
        // Width and height are kept as strings rather than numbers.
        page.setAdWidth(json.optString("ad_width", null));
        page.setAdHeight(json.optString("ad_height", null));
        // 0 when "ad_poll" is missing or not numeric.
        page.setAdPoll(json.optInt("ad_poll"));
        page.setItemsMd5(json.optString("items_md5", null));
        JSONArray items = json.optJSONArray("items");
        // Non-object entries are skipped, and the others are added in array order.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                page.addPageItem(itemParser.parse(item));
            }
        }
        // Keeps the complete input text, including keys not mapped above.
        page.setJsonData(json.toString());
        return page;
    }
}
