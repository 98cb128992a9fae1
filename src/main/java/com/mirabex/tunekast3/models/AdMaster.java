package com.mirabex.tunekast3.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The station's ad setup: for each kind of ad ("banner", "interstitial", ...) the providers that
 * serve it, each with its own parameters.
 */
public class AdMaster implements Serializable {

    /**
     * The live list: parsers fill it directly and changes show at once.
     */
    private final ArrayList<AdType> adTypes = new ArrayList<>();

    public ArrayList<AdType> getAdTypes() {
        return adTypes;
    }

    /**
     * The kind of ad named typeName, or null when the station has none.
     */
    public AdType byName(String typeName) {
        // Names match ignoring case; with duplicates the first wins. A null typeName matches
        // nothing.
        for (AdType adType : adTypes) {
            if (adType.getName().equalsIgnoreCase(typeName)) {
                return adType;
            }
        }
        return null;
    }

    public static class AdType implements Serializable {

        private final String name;
        private final ArrayList<AdProvider> providers = new ArrayList<>();

        public AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ArrayList<AdProvider> getProviders() {
            return providers;
        }
    }

    public static class AdProvider implements Serializable {

        /**
         * Matched by nameIs, never read back as text.
         */
        private String name;
        // Kept as text: JSONObject is not Serializable.
        private final String params;

        public AdProvider(String name, String params) {
            this.name = name;
            this.params = params;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean nameIs(String providerName) {
            // Ignores case and is false for a null name.
            return name != null && name.equalsIgnoreCase(providerName);
        }

        public JSONObject getParams() {
            try {
                // Parsed anew on each call, so changes to the returned object are not kept;
                // invalid text gives an empty object.
                return new JSONObject(params);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }
}
