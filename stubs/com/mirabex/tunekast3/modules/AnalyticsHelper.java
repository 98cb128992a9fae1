package com.mirabex.tunekast3.modules;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

/**
 * Stand-in for the analytics service's event reporting, which can't be had here: events go to the
 * log only.
 */
@Singleton
public class AnalyticsHelper {

    public void event(String eventName) {
        LogFactory.get().i(AnalyticsHelper.class, "event " + eventName);
    }
}
