/*
 * Publishes titles and album art to an Android MediaSessionCompat, always reporting a playing
 * state with play, pause, stop and play-pause actions. init releases any earlier session, then
 * creates and activates a new one. updateMetadata stores the titles and republishes them without
 * art, while the updateMetadateImage overloads republish the stored titles with a bitmap, or with
 * a drawable rendered to one. Every publish goes through applyMetadata, which shrinks art to fit
 * 300x300 and does nothing until init has run. All public methods synchronize on the instance, so
 * the session and the stored titles change under one lock.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;

/**
 * Handles MediaSession initialization and metadata/playback state publishing.
 * Keeps the last titles so artwork updates can reuse them.
 */
public class MediaSessionMetadataHelper {

    private static final String TAG = "Tunekast";
    /**
     * Art that fits within both bounds is published as is; larger art is scaled down to fit inside
     * them.
     */
    private static final int MAX_ART_WIDTH = 300;
    private static final int MAX_ART_HEIGHT = 300;

    /**
     * Null before init and again after release; applyMetadata and release check it before use.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Kept so image updates can republish the last titles; null or empty values are published as
     * "Playing" and an empty subtitle.
     */
    private String savedTitle;
    private String savedSubtitle;

    /**
     * Initializes MediaSession with ACTION_PLAY/ACTION_PAUSE/ACTION_STOP/ACTION_PLAY_PAUSE and PLAYING state.
     * Call once when activity is available. Safe to call multiple times (rebinds session).
     */
    public synchronized void init(Activity activity) {
        if (activity == null) {
            LogFactory.get().e(getClass(), "Activity is null. MediaSession will not be created");
            return;
        }
        // Deactivates and frees any earlier session so only one stays active; it also clears the
        // stored titles, so a re-init starts without them.
        release();

        mediaSession = new MediaSessionCompat(activity, TAG);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f);
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        LogFactory.get().i(getClass(), "MediaSession initialized successfully (active=true)");
    }

    /**
     * Updates metadata with new titles.
     * Saves new values and publishes them without artwork.
     */
    public synchronized void updateMetadata(String title, String subtitle) {
        this.savedTitle = title;
        this.savedSubtitle = subtitle;
        // No artwork is stored, so each title update publishes metadata without art and replaces
        // art set by an earlier image update.
        applyMetadata(null);
    }

    /**
     * Updates album art only, applying saved texts with the new art.
     * If no texts were saved, they remain unknown ("Playing" and empty subtitle).
     */
    public synchronized void updateMetadateImage(Bitmap artwork) {
        applyMetadata(artwork);
    }

    /**
     * Converts the drawable to a bitmap and publishes it as album art.
     */
    public synchronized void updateMetadateImage(Drawable d) {
        // A null drawable becomes a null bitmap, so this publishes the titles without art.
        applyMetadata(drawableToBitmap(d));
    }

    /**
     * Clears MediaSession state and releases MediaSession.
     */
    public synchronized void release() {
        // With no session, the titles are still cleared so a later init starts blank.
        if (isSessionNotAvailable("release")) {
            savedTitle = null;
            savedSubtitle = null;
            return;
        }
        try {
            mediaSession.setActive(false);
            mediaSession.release();
        } catch (Throwable t) {
            LogFactory.get().w(getClass(), "MediaSession release error", t);
        } finally {
            // Runs even if release throws, so later calls see no session rather than reusing a
            // failed one.
            mediaSession = null;
        }
        savedTitle = null;
        savedSubtitle = null;
    }

    /**
     * Applies combined metadata to MediaSession, using the given artwork if any.
     */
    private void applyMetadata(Bitmap artwork) {
        // Before init or after release nothing is published, but titles stored by updateMetadata
        // stay for the next publish.
        if (isSessionNotAvailable("applyMetadata")) {
            return;
        }
        String title = TextUtils.isEmpty(savedTitle) ? "Playing" : savedTitle;
        String subtitle = TextUtils.isEmpty(savedSubtitle) ? "" : savedSubtitle;

        Bitmap scaledArtwork = prepareArtForMetadata(artwork);

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f);
        // The playback state is rebuilt on every publish, PLAYING at position 0 and speed 1.0,
        // replacing any state the session held.
        mediaSession.setPlaybackState(stateBuilder.build());

        // The same bitmap goes under three art keys; with no art none are set.
        if (scaledArtwork != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, scaledArtwork);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, scaledArtwork);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, scaledArtwork);
        }

        mediaSession.setMetadata(builder.build());

        int sizeKb = scaledArtwork == null ? 0 : approxSizeKB(scaledArtwork);
        String dimensions = scaledArtwork == null ? "none"
                : (scaledArtwork.getWidth() + "x" + scaledArtwork.getHeight() + ", ~" + sizeKb + "KB");
        LogFactory.get().i(getClass(), "Metadata applied successfully: title='" + title + "', subtitle='" + subtitle + "', art="
                + dimensions);
    }

    /**
     * Returns true and logs the action name when no session exists, so callers can return early.
     */
    private boolean isSessionNotAvailable(String action) {
        if (mediaSession == null) {
            LogFactory.get().w(getClass(), "MediaSession is not initialized. " + action + " ignored. Call init(Activity) first.");
            return true;
        }
        return false;
    }

    private static Bitmap prepareArtForMetadata(Bitmap source) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Non-positive sizes are returned unscaled, which keeps the divisions below from dividing
        // by zero.
        if (w <= 0 || h <= 0) {
            return source;
        }
        if (w <= MAX_ART_WIDTH && h <= MAX_ART_HEIGHT) {
            return source;
        }

        // The smaller ratio keeps the aspect ratio: 1200x600 gives min(0.25, 0.5) = 0.25, so the
        // target is 300x150.
        float scale = Math.min(MAX_ART_WIDTH / (float) w, MAX_ART_HEIGHT / (float) h);
        // The floor of 1 keeps very thin images valid: 3000x2 gives scale 0.1 and round(0.2) = 0,
        // raised to 1.
        int targetW = Math.max(1, Math.round(w * scale));
        int targetH = Math.max(1, Math.round(h * scale));

        // Any Throwable while scaling, including running out of memory, falls back to the original
        // bitmap.
        try {
            // Size before scaling
            int sizeBefore = approxSizeKB(source);
            
            Bitmap scaled = Bitmap.createScaledBitmap(source, targetW, targetH, true);
            
            // Size after scaling
            int sizeAfter = approxSizeKB(scaled);
            LogFactory.get().i(MediaSessionMetadataHelper.class, 
                "Album art scaled: " + w + "x" + h + " (~" + sizeBefore + "KB) -> " + targetW + "x" + targetH + " (~" + sizeAfter + "KB)");
            
            return scaled;
        } catch (Throwable t) {
            LogFactory.get().w(MediaSessionMetadataHelper.class, "Failed to scale album art, using original", t);
            return source;
        }
    }

    private static int approxSizeKB(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Assumes 4 bytes per pixel and uses long to avoid int overflow, then rounds up to whole
        // KB with a minimum of 1: 300x150 is 180000 bytes, and (180000 + 1023) / 1024 = 176.
        long sizeBytes = (long) bitmap.getWidth() * (long) bitmap.getHeight() * 4L;
        return (int) Math.max(1L, (sizeBytes + 1023L) / 1024L);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly when present, without drawing.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Other drawables are drawn into a new ARGB_8888 bitmap of their intrinsic size; a missing
        // or non-positive dimension becomes 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the whole canvas makes the drawable fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
