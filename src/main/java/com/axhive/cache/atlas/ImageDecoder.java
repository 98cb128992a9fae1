package com.axhive.cache.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Singleton;

/**
 * Decodes loaded image bytes into bitmaps.
 */
@Singleton
public class ImageDecoder {

    /** null when raw is no image. mutable asks for a bitmap that can be drawn on; scaled lets density scaling apply. */
    public Bitmap decode(byte[] raw, boolean mutable, boolean scaled, Bitmap.Config config) {
        // A null array would fail at raw.length below, so it gives null instead.
        if (raw == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        options.inScaled = scaled;
        options.inPreferredConfig = config;
        // BitmapFactory gives null when the bytes can't be decoded, which callers treat as a
        // failed load.
        return BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
    }
}
