package com.mirabex.tunekast3.utils;

import android.content.SharedPreferences;

import com.mirabex.tunekast3.TunekastApplication;
import com.mirabex.tunekast3.parsers.Parser;
import com.mirabex.tunekast3.parsers.ParserFactory;

import roboguice.RoboGuice;

/**
 * Models kept as JSON text in SharedPreferences.
 */
public class JSONSharedPreferencesStorage {

    /**
     * The model of class cls stored at key, read by the parser ParserFactory has for cls; null
     * when nothing is stored or it can't be read.
     */
    public static Object get(String key, Class<?> cls, SharedPreferences prefs) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        // The factory is fetched from the application's injector on each call, so no screen
        // context is needed. No parser for cls also answers null.
        Parser<?> parser = RoboGuice.getInjector(TunekastApplication.getInstance())
                .getInstance(ParserFactory.class).getParser(cls);
        return parser == null ? null : parser.parse(json);
    }
}
