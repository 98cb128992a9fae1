package com.mirabex.tunekast3.modules;

import android.app.Activity;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

/**
 * Stand-in for the Omniture share tracking service, which can't be had here: shares go to the
 * log only.
 */
@Singleton
public class OmnitureHelper {

    public void onShared(Activity activity) {
        LogFactory.get().i(OmnitureHelper.class, "shared from " + activity.getClass().getSimpleName());
    }
}
