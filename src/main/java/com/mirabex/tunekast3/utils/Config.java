package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, from assets/config.properties. A JVM system property "tunekast.KEY" sets
 * KEY on this machine (tests and the start command point stationUrl at the local stand-in).
 */
@Singleton
public class Config {

    private final Properties properties = new Properties();

    @Inject
    public Config(Context context) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file leaves the properties empty. Keys then come only from
            // system properties, else null.
            LogFactory.get().e(Config.class, "Can`t read config.properties", e);
        }
    }

    public String getProperty(String key) {
        // The system property wins over the file value.
        return System.getProperty("tunekast." + key, properties.getProperty(key));
    }

    public boolean isEnabled(String key) {
        // True only for "true" in any letter case. A missing key or any other text is false.
        return Boolean.parseBoolean(getProperty(key));
    }
}
