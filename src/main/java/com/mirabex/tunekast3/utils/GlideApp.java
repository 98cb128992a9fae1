package com.mirabex.tunekast3.utils;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide image loading.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * Requests follow the lifecycle Glide finds for the view.
     */
    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
