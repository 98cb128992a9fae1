package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Pieces that several models share.
 */
public class BaseModel {

    /**
     * The analytics event a page or item reports when it is opened; none when the name is empty.
     */
    public static class AnalyticsEventSupport implements Serializable {

        /**
         * Fixed so objects serialized earlier still deserialize after compatible changes.
         */
        private static final long serialVersionUID = 1L;

        private String analyticsEventName;

        public boolean supported() {
            // Null and "" both mean no event.
            return analyticsEventName != null && !analyticsEventName.isEmpty();
        }

        public String getAnalyticsEventName() {
            return analyticsEventName;
        }

        public void setAnalyticsEventName(String analyticsEventName) {
            this.analyticsEventName = analyticsEventName;
        }
    }
}
