package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.google.inject.Inject;
import com.mirabex.tunekast3.TunekastApplication;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * The screens' way to the push-notification module, if the app's start registered one.
 */
public class OneSignalHelper {

    public interface OneSignalExtension {
        void sendTags();

        ArrayList<AbstractMap.SimpleEntry<String, Boolean>> getTags();

        String titleForKey(String key);

        boolean wasInitialized();
    }

    private final OneSignalExtension extension;

    @Inject
    public OneSignalHelper(Context context) {
        // The application context must be a TunekastApplication, or the cast throws
        // ClassCastException.
        ApplicationModule module = ((TunekastApplication) context.getApplicationContext()).getModule("OneSignal");
        // A missing module (null) or one that is not a OneSignalExtension leaves extension null,
        // and every call below then does nothing or returns null.
        extension = module instanceof OneSignalExtension ? (OneSignalExtension) module : null;
    }

    public void sendTags() {
        // Tags are sent only once the module reports it is initialized.
        if (extension != null && extension.wasInitialized()) {
            extension.sendTags();
        }
    }

    /**
     * The module's own list: changes made to its entries are what sendTags sends. Null without
     * an initialized module.
     */
    public ArrayList<AbstractMap.SimpleEntry<String, Boolean>> getTags() {
        return extension != null && extension.wasInitialized() ? extension.getTags() : null;
    }

    public String getTitle(String key) {
        // Unlike the tag calls, this does not wait for initialization.
        return extension != null ? extension.titleForKey(key) : null;
    }
}
