package com.mirabex.tunekast3.verticalui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the screens' vertical lists.
 */
public class VerticalViewAdapter {

    /** Turns drawing caches off for view and its children, so recycled rows never show stale pixels. */
    public static void disableDrawingCaches(View view) {
        // Walks the whole subtree as it is now; children added later keep their caches.
        view.setDrawingCacheEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setAlwaysDrawnWithCacheEnabled(false);
            for (int i = 0; i < group.getChildCount(); i++) {
                disableDrawingCaches(group.getChildAt(i));
            }
        }
    }
}
