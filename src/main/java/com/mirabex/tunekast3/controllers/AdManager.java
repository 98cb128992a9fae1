/*
 * A singleton that holds the ad setup in use. It starts with a fresh AdMaster, so a caller never
 * reads null before a setup is handed in, and setAdMaster replaces it. The nested AdBannerPlace
 * describes one ad slot. Its name, kind, activity and container are fixed when it is built, while
 * its banner and its provider can change later.
 */
package com.mirabex.tunekast3.controllers;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.inject.Singleton;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;

/**
 * Holds the station's ad setup (an empty one until the station's is handed in).
 */
@Singleton
public class AdManager {

    private AdMaster adMaster = new AdMaster();

    public AdMaster getAdMaster() {
        return adMaster;
    }

    public void setAdMaster(AdMaster adMaster) {
        this.adMaster = adMaster;
    }

    /**
     * A place on a screen where ads of one kind show: its container, its banner and the provider
     * that serves it.
     */
    public static class AdBannerPlace {

        private final String name;
        private final String kind;
        private final Activity activity;
        private final ViewGroup parentView;
        /**
         * This stays null until setWrapper is called.
         */
        private AdBannerRequestController.AdBannerWrapper wrapper;
        /**
         * -1 means that no provider has been picked for this place yet.
         */
        private int providerIndex = -1;
        private AdMaster.AdProvider currentProvider;

        public AdBannerPlace(String name, String kind, Activity activity, ViewGroup parentView) {
            this.name = name;
            this.kind = kind;
            this.activity = activity;
            this.parentView = parentView;
        }

        /**
         * The key joins the name and the kind with an underscore, so "home" and "banner" give
         * "home_banner".
         */
        public String getKey() {
            return name + "_" + kind;
        }

        public String getKind() {
            return kind;
        }

        public Activity getActivity() {
            return activity;
        }

        public ViewGroup getParentView() {
            return parentView;
        }

        public AdBannerRequestController.AdBannerWrapper getWrapper() {
            return wrapper;
        }

        public void setWrapper(AdBannerRequestController.AdBannerWrapper wrapper) {
            this.wrapper = wrapper;
        }

        public void setProviderIndex(int providerIndex) {
            this.providerIndex = providerIndex;
        }

        public void setCurrentProvider(AdMaster.AdProvider currentProvider) {
            this.currentProvider = currentProvider;
        }
    }
}
