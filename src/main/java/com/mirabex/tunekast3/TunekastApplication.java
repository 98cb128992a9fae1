package com.mirabex.tunekast3;

import android.app.Application;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.axhive.logging.LogFactory;
import com.facebook.FacebookSdk;
import com.mirabex.tunekast3.modules.AmazonS3Module;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.OneSignalModule;
import com.mirabex.tunekast3.utils.Config;

import java.util.HashMap;

import roboguice.RoboGuice;

/**
 * The app's start: builds the RoboGuice injector, with the app's own module, that every screen
 * injects from, sets up Amplify (sign-in and file storage), starts the Facebook SDK, then creates
 * and registers the app's modules.
 */
public class TunekastApplication extends Application {

    private static TunekastApplication instance;

    /** The running app, for static helpers that have no Context (JSONSharedPreferencesStorage). */
    public static TunekastApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    private final HashMap<String, ApplicationModule> modules = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything called during the setup below can already use getInstance().
        instance = this;

        // RoboGuice then finds injections by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
        // Must come before anything below that reads from the injector, such as Config.
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new TunekastModule());

        try {
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(this);
        } catch (AmplifyException e) {
            // Amplify is set up once a process.
            LogFactory.get().e(TunekastApplication.class, "Amplify not set up again: " + e.getMessage());
        }
        // Added after Amplify is configured.
        addModule(new AmazonS3Module(), this);
        // Facebook login (the registration form); its own start-up provider is not in the manifest
        FacebookSdk.sdkInitialize(this);
        // Read from the injector built above.
        Config config = RoboGuice.getInjector(this).getInstance(Config.class);
        addModule(new OneSignalModule(), this, config.getProperty("oneSignalAppId"));
    }

    private void addModule(ApplicationModule module, Object... args) {
        module.initialize(args);
        // Modules are kept by getName(); a second module of the same name replaces the first.
        modules.put(module.getName(), module);
    }

    /**
     * The registered module of that name, or null.
     */
    public ApplicationModule getModule(String name) {
        return modules.get(name);
    }
}
