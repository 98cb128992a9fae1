/*
 * Wraps a single Typeface in a final field, set once at construction and only read afterwards.
 */
package com.mirabex.tunekast3.ui;

import android.graphics.Typeface;

/**
 * One of the app's fonts.
 */
public class CustomFont {

    private final Typeface typeface;

    public CustomFont(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
