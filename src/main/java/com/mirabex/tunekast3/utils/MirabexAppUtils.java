package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.axhive.logging.LogFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Small app-wide helpers.
 */
public class MirabexAppUtils {

    /** Same as BaseWebActivity.LOGIN_SAVE_NAME. */
    private static final String LOGIN_SAVE_NAME = "stored_login_token_";

    public static void openActivity(Activity from, Class<?> target, Intent intent) {
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    /**
     * Stores a login token under "stored_login_token_" + its category, and the category in the
     * set kept at "stored_login_token_". A token without a category has no key of its own (that
     * key holds the set) and is not stored.
     */
    public static void saveLoginToken(SharedPreferences preferences, String token, String categoryToken) {
        if (categoryToken == null || categoryToken.isEmpty()) {
            LogFactory.get().w(MirabexAppUtils.class, "Login token without a category is not stored");
            return;
        }
        Set<String> categories = new HashSet<>(preferences.getStringSet(LOGIN_SAVE_NAME, new HashSet<String>()));
        categories.add(categoryToken);
        preferences.edit()
                .putString(LOGIN_SAVE_NAME + categoryToken, token)
                .putStringSet(LOGIN_SAVE_NAME, categories)
                .apply();
    }
}
