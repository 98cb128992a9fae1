package com.mirabex.tunekast3.utils.ads;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reading an Ad Manager provider's parameters.
 */
public class DoubleClickUtils {

    /**
     * The sizes in "interstitial_sizes" ("320x480,768x1024"), or null when it has none.
     */
    public static ArrayList<String> getInterstitialSizes(JSONObject params) {
        String sizes = params.optString("interstitial_sizes");
        // A missing key gives "" and so null. "320x480 , 768x1024" gives ["320x480", "768x1024"].
        // Only the spaces around commas are dropped.
        return sizes.isEmpty() ? null : new ArrayList<>(Arrays.asList(sizes.split("\\s*,\\s*")));
    }

    /**
     * A copy of params without keyToDrop.
     */
    public static JSONObject filterOutParams(JSONObject params, String keyToDrop) {
        try {
            // Copying through the text leaves the caller's params untouched. A parse failure gives
            // an empty object.
            JSONObject result = new JSONObject(params.toString());
            result.remove(keyToDrop);
            return result;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
