package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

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
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    /**
     * Stores token for the category that asked for the login (LOGIN_SAVE_NAME + category) and
     * adds the category to the set stored at LOGIN_SAVE_NAME.
     */
    public static void saveLoginToken(SharedPreferences prefs, String token, String categoryToken) {
        String category = categoryToken == null ? "" : categoryToken;
        Set<String> categories = new HashSet<>(prefs.getStringSet(BaseWebActivity.LOGIN_SAVE_NAME, new HashSet<String>()));
        categories.add(category);
        prefs.edit()
                .putStringSet(BaseWebActivity.LOGIN_SAVE_NAME, categories)
                .putString(BaseWebActivity.LOGIN_SAVE_NAME + category, token)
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
