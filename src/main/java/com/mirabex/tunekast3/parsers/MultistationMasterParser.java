/*
 * Builds a MultistationMaster from page texts, a list of tab names and a "stations" array. Each
 * station object is parsed by one shared MultistationItemParser, and the whole input is also kept
 * as JSON text on the model.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.MultistationMaster;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultistationMasterParser extends JsonParser<MultistationMaster> {

    /**
     * Holds no state between calls, so one instance serves every station of every page.
     */
    private final MultistationItemParser itemParser = new MultistationItemParser();

    @Override
    protected MultistationMaster parse(JSONObject json) {
        MultistationMaster master = new MultistationMaster();
        master.setPageName(json.optString("page_name", null));
        master.setPageTitle(json.optString("page_title", null));
        master.setPageSubTitle(json.optString("page_sub_title", null));
        master.setNoAvailableMessage(json.optString("no_available_message", null));
        JSONArray tabs = json.optJSONArray("tabs");
        // Without a "tabs" array, setTabs is never called and the model keeps its own default.
        if (tabs != null) {
            String[] names = new String[tabs.length()];
            for (int i = 0; i < names.length; i++) {
                // optString(i) turns a non-string entry into its text and a missing one into "",
                // so names has no null slots.
                names[i] = tabs.optString(i);
            }
            master.setTabs(names);
        }
        JSONArray stations = json.optJSONArray("stations");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            JSONObject station = stations.optJSONObject(i);
            // Entries that are not objects are skipped, keeping the order of the rest.
            if (station != null) {
                master.getStations().add(itemParser.parse(station));
            }
        }
        // Keeps the complete input text, including keys not mapped above.
        master.setJsonData(json.toString());
        return master;
    }
}
