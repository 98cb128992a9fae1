package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.axhive.logging.LogFactory;

/**
 * Stand-in for the analytics service, which can't be had here: screen views and events go to the
 * log only.
 */
public class GoogleAnalytics {

    public static void sendScreenName(Context context, String screenName) {
        LogFactory.get().i(GoogleAnalytics.class, "screen " + screenName);
    }

    public static void sendEvent(Context context, String eventName) {
        LogFactory.get().i(GoogleAnalytics.class, "event " + eventName);
    }
}
