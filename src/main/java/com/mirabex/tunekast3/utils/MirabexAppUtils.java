package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Small app-wide helpers.
 */
public class MirabexAppUtils {

    public static void openActivity(Activity from, Class<?> target, Intent intent) {
        intent.setClass(from, target);
        from.startActivity(intent);
    }
}
