/*
 * Builds an AdMaster from the "ad_types" array, creating one AdType per object entry with its
 * providers. Each provider keeps its name and its "params" object as raw JSON text, which readers
 * of the model must parse themselves.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdMaster;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {"ad_types": [{"name": "interstitial", "providers": [{"name": "google", "params": {...}}]}]}
 */
public class AdMasterParser extends JsonParser<AdMaster> {

    @Override
    protected AdMaster parse(JSONObject json) {
        AdMaster adMaster = new AdMaster();
        JSONArray types = json.optJSONArray("ad_types");
        // A missing or non-array "ad_types" gives an AdMaster with no types instead of an error.
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            // Entries that are not objects are skipped, so the type list can be shorter than the
            // array.
            if (type == null) {
                continue;
            }
            AdMaster.AdType adType = new AdMaster.AdType(type.optString("name"));
            JSONArray providers = type.optJSONArray("providers");
            for (int j = 0; providers != null && j < providers.length(); j++) {
                JSONObject provider = providers.optJSONObject(j);
                if (provider != null) {
                    JSONObject params = provider.optJSONObject("params");
                    // Params are kept as text, with "{}" when absent, so the provider always has
                    // readable object text.
                    adType.getProviders().add(new AdMaster.AdProvider(provider.optString("name"),
                            params == null ? "{}" : params.toString()));
                }
            }
            adMaster.getAdTypes().add(adType);
        }
        return adMaster;
    }
}
