package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.axhive.logging.LogFactory;
import com.mirabex.tunekast3.activities.BaseWebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Small app-wide helpers.
 */
public class MirabexAppUtils {

    public static void openActivity(Activity from, Class<?> target, Intent intent) {
        // Overwrites any component already set on intent; its extras and flags go along.
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    /**
     * Stores a login token under LOGIN_SAVE_NAME + its category, and the category in the set kept
     * at LOGIN_SAVE_NAME. A token without a category has no key of its own (that key holds the
     * set) and is not stored.
     */
    public static void saveLoginToken(SharedPreferences preferences, String token, String categoryToken) {
        if (categoryToken == null || categoryToken.isEmpty()) {
            LogFactory.get().w(MirabexAppUtils.class, "Login token without a category is not stored");
            return;
        }
        // Copied, because the set getStringSet answers must not be changed in place. The changed
        // copy is what apply stores.
        Set<String> categories = new HashSet<>(preferences.getStringSet(BaseWebActivity.LOGIN_SAVE_NAME, new HashSet<String>()));
        categories.add(categoryToken);
        preferences.edit()
                .putString(BaseWebActivity.LOGIN_SAVE_NAME + categoryToken, token)
                .putStringSet(BaseWebActivity.LOGIN_SAVE_NAME, categories)
                .apply();
    }

    /**
     * Ad targeting "key=value&key2=v1,v2" as a map; a value with commas becomes a list.
     */
    public static HashMap<String, Object> createMapFromAdParameters(String targetParams) {
        HashMap<String, Object> map = new HashMap<>();
        if (targetParams == null) {
            return map;
        }
        // For example, "a=1&b=x, y&c" gives a → "1" and b → [x, y]. "c" has no '=' and is dropped,
        // as are empty keys. Only the first '=' splits, so a value may hold more. Empty input
        // gives an empty map.
        for (String pair : targetParams.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && !keyValue[0].trim().isEmpty()) {
                String value = keyValue[1].trim();
                map.put(keyValue[0].trim(), value.contains(",")
                        ? new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*"))) : value);
            }
        }
        return map;
    }
}
