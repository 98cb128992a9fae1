/*
 * Turns a url into a Drawable: ImageLoader fetches the bytes, ImageDecoder makes a bitmap, and the
 * bitmap may be shrunk. Up to 64 results are kept in an LruCache keyed by url and size. Cache hits
 * are posted straight to the caller's Handler. Misses run on a two-thread pool and post their
 * result to that Handler when done. cancelAll and activate share a generation counter and a flag,
 * which decide whether a finished load still answers.
 */
package com.axhive.cache.atlas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for lists and keeps the drawables in memory. Loads run in the background and
 * answer on the caller's Handler; cancelAll() drops the pending ones until activate().
 */
public class AtlasCache {

    /** Called with the drawable (null on failure) and the request's own data. */
    public interface LoadDrawableCallback {
        void loaded(Drawable drawable, Object requestData);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private final ImageDecoder imageDecoder;
    private final LruCache<String, Drawable> drawables = new LruCache<>(64);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private volatile int generation;
    private volatile boolean active = true;

    public AtlasCache(Context context, ImageLoader imageLoader, ImageDecoder imageDecoder) {
        this.context = context.getApplicationContext();
        this.imageLoader = imageLoader;
        this.imageDecoder = imageDecoder;
    }

    public void activate() {
        active = true;
    }

    public void cancelAll() {
        active = false;
        generation++;
    }

    /**
     * The drawable of url, scaled down to fit prefWidth x prefHeight when given. useCache false
     * loads it anew.
     */
    public void loadOrGetDrawable(final String url, final String cacheFileName, final String md5, final Integer prefWidth,
                                  final Integer prefHeight, final boolean useCache, final Object requestData,
                                  final LoadDrawableCallback callback, final Handler handler) {
        // The same url at different sizes is cached separately; a missing size shows as null, e.g.
        // "u|nullxnull".
        final String key = url + "|" + prefWidth + "x" + prefHeight;
        Drawable cached = useCache ? drawables.get(key) : null;
        if (cached != null) {
            handler.post(() -> callback.loaded(cached, requestData));
            return;
        }
        // Captured now, so a cancelAll after this call bumps generation and silences this load's
        // callback.
        final int requestGeneration = generation;
        executor.execute(() -> {
            ImageLoader.ImageLoaderResult result = imageLoader.loadImage(url, cacheFileName, md5, useCache);
            Bitmap bitmap = result == null ? null : imageDecoder.decode(result.getRawImage(), false, false, Bitmap.Config.ARGB_8888);
            // The bitmap is only shrunk, never enlarged, and only when both preferred sizes are
            // positive.
            if (bitmap != null && prefWidth != null && prefHeight != null && prefWidth > 0 && prefHeight > 0
                    && (bitmap.getWidth() > prefWidth || bitmap.getHeight() > prefHeight)) {
                // Keeps the aspect ratio: 800x600 into 200x200 gives scale 0.25, so 200x150.
                float scale = Math.min(prefWidth / (float) bitmap.getWidth(), prefHeight / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            final Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            if (drawable != null) {
                // Stored even when the answer is dropped below, so a repeat request can hit the
                // cache.
                drawables.put(key, drawable);
            }
            // Checked after the load. An activate() alone does not revive loads started before
            // cancelAll, because the generation still differs.
            if (active && requestGeneration == generation) {
                handler.post(() -> callback.loaded(drawable, requestData));
            }
        });
    }
}
