package com.mirabex.tunekast3;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The app's start: builds the RoboGuice injector, with the app's own module, that every screen
 * injects from.
 */
public class TunekastApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new TunekastModule());
    }
}
