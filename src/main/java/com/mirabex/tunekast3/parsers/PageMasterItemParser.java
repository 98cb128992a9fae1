/*
 * Reads one layout entry of a page into a PageMasterItem and is used by PageMasterParser for each
 * object in "items". It copies the text keys, sets the analytics event name and then calls
 * parseProperties on the filled item.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PageMasterItem;

import org.json.JSONObject;

public class PageMasterItemParser extends JsonParser<PageMasterItem> {

    @Override
    protected PageMasterItem parse(JSONObject json) {
        PageMasterItem item = new PageMasterItem();
        // Every text key here falls back to null when absent.
        item.setLayoutTitle(json.optString("layout_title", null));
        item.setLayoutContentType(json.optString("layout_content_type", null));
        item.setLayoutContent(json.optString("layout_content", null));
        item.setLayoutSrcUrl(json.optString("layout_src_url", null));
        item.setLayoutNxtScrnTitle(json.optString("layout_nxt_scrn_title", null));
        item.setLayoutStyle(json.optString("layout_style", null));
        item.setLayoutAlign(json.optString("layout_align", null));
        item.setLayoutImageUrl(json.optString("layout_image_url", null));
        item.setLayoutImageMd5(json.optString("layout_image_md5", null));
        item.setLoginTitle(json.optString("login_title", null));
        item.setLoginUrl(json.optString("login_url", null));
        item.setLoginType(json.optString("login_type", null));
        item.setLoginCheckToken(json.optString("login_check_token", null));
        // The name goes into the event object the item already holds, so no new event is created.
        item.getAnalyticsEvent().setAnalyticsEventName(json.optString("analytics_event", null));
        // Runs last, after every field read from the JSON has been set.
        item.parseProperties();
        return item;
    }
}
