package com.mirabex.tunekast3;

import android.content.Context;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

/**
 * The app's own Guice bindings.
 */
public class TunekastModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    /** The cache of the now-playing and single images. */
    @Provides
    @Singleton
    @Named("current_master")
    AtlasCache currentMasterCache(Context context, ImageLoader loader, ImageDecoder decoder) {
        // Each named cache is a separate singleton with its own 64 entries, so cancelAll() on one
        // never drops the other's loads.
        return new AtlasCache(context, loader, decoder);
    }

    /** The cache of the lists' images (stations, podcasts, playlists, traffic). */
    @Provides
    @Singleton
    @Named("podcasts_playlist")
    AtlasCache listCache(Context context, ImageLoader loader, ImageDecoder decoder) {
        // Shares the singleton ImageLoader and ImageDecoder with the now-playing cache, and so the
        // same image folder.
        return new AtlasCache(context, loader, decoder);
    }
}
