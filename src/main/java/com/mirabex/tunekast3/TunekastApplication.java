package com.mirabex.tunekast3;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The app's start: builds the RoboGuice injector, with the app's own module, that every screen
 * injects from.
 */
public class TunekastApplication extends Application {

    private static TunekastApplication instance;

    /** The running app, for static helpers that have no Context (JSONSharedPreferencesStorage). */
    public static TunekastApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new TunekastModule());
    }
}
