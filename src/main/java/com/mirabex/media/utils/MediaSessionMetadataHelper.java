package com.mirabex.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles MediaSession initialization and metadata/playback state publishing.
 * No Activity dependencies; works with any Context.
 */
public class MediaSessionMetadataHelper {

    /**
     * Also passed as the MediaSession tag when init creates the session, so it is the session's
     * identifier rather than only a log label.
     */
    private static final String TAG = "Tunekast";
    /**
     * Artwork wider or taller than this is scaled down before publishing. Aspect ratio is kept,
     * and smaller images pass through unchanged.
     */
    private static final int MAX_ART_WIDTH = 300;
    private static final int MAX_ART_HEIGHT = 300;

    private MediaSessionCompat mediaSession;
    private String savedTitle;
    private String savedSubtitle;
    /**
     * Last artwork that was published. Title-only updates republish it so the artwork does not
     * disappear from the session.
     */
    private Bitmap savedArtwork;
    private Context context;
    private OkHttpClient httpClient;
    private MediaImageLoader imageLoader;
    /**
     * Counts artwork requests and releases; a download publishes only if none came after it began.
     */
    private int artworkRequest;

    /**
     * Initializes MediaSession with ACTION_PLAY/ACTION_PAUSE/ACTION_STOP/ACTION_PLAY_PAUSE and PLAYING state.
     * Safe to call multiple times (rebinds session).
     *
     * @param context context used for MediaSession
     */
    public synchronized void init(Context context) {
        if (context == null) {
            LogFactory.get().e(getClass(), "Context is null. MediaSession will not be created");
            return;
        }
        // Releasing first lets init run again. It also clears the saved titles and artwork, so
        // state from an earlier session never carries over.
        release();

        this.context = context;

        mediaSession = new MediaSessionCompat(context, TAG);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f);
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setActive(true);
        // The session is already active here and the flags are set afterwards; both are applied
        // before any metadata is published.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Initialize HTTP client for loading artwork from URL
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        LogFactory.get().i(getClass(), "MediaSession initialized successfully (active=true)");
    }

    /**
     * Sets the image loader for loading cached images.
     *
     * @param imageLoader loader used for the artwork cache
     */
    public synchronized void setImageLoader(MediaImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Updates metadata with new titles without touching artwork.
     * Stores provided values and applies merged metadata with the last known artwork.
     */
    public synchronized void updateMetadata(String title, String subtitle, final String origin) {
        // The saved values are read by applyMetadata and by later artwork loads. Null or empty
        // values publish as "Playing" and an empty subtitle.
        this.savedTitle = title;
        this.savedSubtitle = subtitle;
        // Immediately update metadata with the last saved artwork
        applyMetadata(savedArtwork, origin);
    }

    /**
     * Loads the image from cache (or downloads it) in the background, then updates MediaSession metadata artwork.
     * Stores artwork and merges it with saved texts.
     *
     * @param Url The image URL
     * @param md5Hash The MD5 hash for version checking
     * @param origin Caller description used in the log
     */
    public synchronized void updateMetadataImage(final String Url, final String md5Hash, final String origin) {
        if (TextUtils.isEmpty(Url)) {
            LogFactory.get().w(getClass(), "Image URL is empty, skipping artwork update");
            return;
        }

        // Use Url as MD5 if md5Hash is not provided
        final String finalMd5 = TextUtils.isEmpty(md5Hash) ? Url : md5Hash;
        final int request = ++artworkRequest;

        // Loading runs on its own thread and does not hold the helper's lock. A slow download
        // therefore never blocks title updates or release.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;

                    // Try the image cache first
                    if (imageLoader != null) {
                        String key = encodeUrlForFileName(Url);
                        byte[] imageData = imageLoader.tryToLoadFromCache(Url, key, finalMd5);

                        if (imageData != null) {
                            LogFactory.get().i(getClass(), "Image loaded from cache for MediaSession");
                            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        }
                    }

                    // If not in cache or bitmap conversion failed, download it
                    if (bitmap == null) {
                        LogFactory.get().i(getClass(), "Image not in cache, downloading for MediaSession");
                        bitmap = downloadImage(Url);

                        // Save to cache if download successful and we have imageLoader
                        if (bitmap != null && imageLoader != null) {
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Re-encoded as lossless PNG at full size, so the cached bytes can
                                // be larger than the downloaded file.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] imageData = baos.toByteArray();

                                String key = encodeUrlForFileName(Url);

                                imageLoader.saveToCache(imageData, Url, key, finalMd5);
                                LogFactory.get().i(getClass(), "Image saved to cache for MediaSession");
                            } catch (Exception e) {
                                LogFactory.get().e(getClass(), "Failed to save image to cache", e);
                            }
                        }
                    }

                    // A failed download or decode leaves the saved artwork and the published
                    // metadata untouched.
                    if (bitmap != null) {
                        // Publish under the helper's lock
                        synchronized (MediaSessionMetadataHelper.this) {
                            // A newer request, or a release (and init) during the download, makes
                            // this artwork stale, so it is neither kept nor published.
                            if (request != artworkRequest) {
                                return;
                            }
                            savedArtwork = bitmap;
                            applyMetadata(bitmap, origin);
                        }
                    }
                } catch (Exception e) {
                    LogFactory.get().e(getClass(), "Failed to load artwork from: " + Url, e);
                }
            }
        }, "metadata-artwork-download").start();
    }

    /**
     * Encodes a URL for use as a cache filename, limited to 200 characters.
     */
    private String encodeUrlForFileName(String url) {
        // Every null or empty URL maps to the same key. updateMetadataImage already returns early
        // on these, so this path is not reached from it.
        if (url == null || url.isEmpty()) {
            return "unknown";
        }
        try {
            String encoded = URLEncoder.encode(url, "UTF-8");
            // Limit to safe filename length (255 chars max, we'll use 200 to be safe)
            if (encoded.length() > 200) {
                encoded = encoded.substring(0, 200);
            }
            return encoded;
        } catch (Exception e) {
            LogFactory.get().e(getClass(), "Failed to encode URL for filename", e);
            // Distinct URLs can collide here because hashCode is not unique. Math.abs of
            // Integer.MIN_VALUE stays negative, which can produce a "-" in the name.
            return "img_" + String.valueOf(Math.abs(url.hashCode()));
        }
    }

    /**
     * Updates album art only, applying saved texts with the new art.
     * Stores artwork and immediately applies it to MediaSession.
     */
    public synchronized void updateMetadataImageBitmap(Bitmap artwork, final String origin) {
        // A null bitmap clears the saved artwork, so the next title update publishes without an
        // image.
        this.savedArtwork = artwork;
        artworkRequest++;
        applyMetadata(artwork, origin);
    }

    /**
     * Clears MediaSession state and releases MediaSession.
     */
    public synchronized void release() {
        // The finally block nulls the field even when release throws, so this helper never reuses
        // a session that failed to close.
        if (mediaSession != null) {
            try {
                mediaSession.setActive(false);
                mediaSession.release();
            } catch (Throwable t) {
                LogFactory.get().w(getClass(), "MediaSession release error", t);
            } finally {
                mediaSession = null;
            }
        }
        savedTitle = null;
        savedSubtitle = null;
        savedArtwork = null;
        artworkRequest++;

        if (httpClient != null) {
            // OkHttpClient doesn't need explicit cleanup, but we can clear reference
            httpClient = null;
        }
    }

    private void applyMetadata(Bitmap artwork, final String origin ) {
        if (mediaSession == null) {
            LogFactory.get().w(getClass(), "MediaSession is not initialized. applyMetadata ignored.");
            return;
        }
        String title = TextUtils.isEmpty(savedTitle) ? "Playing" : savedTitle;
        String subtitle = TextUtils.isEmpty(savedSubtitle) ? "" : savedSubtitle;

        // The original bitmap is stored in savedArtwork, and only the scaled copy goes into the
        // metadata. A large source is therefore rescaled on every publish.
        Bitmap scaledArtwork = prepareArtForMetadata(artwork);

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);

        // A duration of -1 publishes an unknown length, which fits a live stream.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f);
        // The state is reset to PLAYING at position 0 on every publish, so any paused state set
        // elsewhere is overwritten by a metadata update.
        mediaSession.setPlaybackState(stateBuilder.build());

        // With no artwork, the art keys are left out entirely, so the new metadata carries no
        // image.
        if (scaledArtwork != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, scaledArtwork);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, scaledArtwork);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, scaledArtwork);
        }

        mediaSession.setMetadata(builder.build());

        int sizeKb = scaledArtwork == null ? 0 : approxSizeKB(scaledArtwork);
        String dimensions = scaledArtwork == null ? "none"
                : (scaledArtwork.getWidth() + "x" + scaledArtwork.getHeight() + ", ~" + sizeKb + "KB");
        LogFactory.get().i("MediaSessionMetadataHelper", "*** [" + ((origin == null) ? "Unknown" : origin)+ "]" + " Metadata published: title='" + title + "', subtitle='" + subtitle + "', art="
                + dimensions);
    }

    /**
     * Downloads image from URL using OkHttpClient.
     * Should be called from background thread.
     *
     * @param imageUrl URL to download image from
     * @return Bitmap or null if download failed
     */
    private Bitmap downloadImage(String imageUrl) {
        if (httpClient == null) {
            LogFactory.get().w(getClass(), "HTTP client not initialized");
            return null;
        }

        try {
            Request request = new Request.Builder()
                    .url(imageUrl)
                    .build();

            Response response = httpClient.newCall(request).execute();
            // The response is closed on both branches. If decodeStream throws, the catch block
            // runs and the response is not closed.
            if (response.isSuccessful() && response.body() != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                if (bitmap != null) {
                    LogFactory.get().i(getClass(), "Artwork downloaded: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
                return bitmap;
            } else {
                LogFactory.get().w(getClass(), "Failed to download image: " + response.code());
                response.close();
            }
        } catch (Exception e) {
            LogFactory.get().e(getClass(), "Error downloading image", e);
        }
        return null;
    }

    private static Bitmap prepareArtForMetadata(Bitmap source) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // A zero-size bitmap is returned as is, so the scale calculation never divides by zero.
        if (w <= 0 || h <= 0) {
            return source;
        }
        if (w <= MAX_ART_WIDTH && h <= MAX_ART_HEIGHT) {
            return source;
        }

        // The smaller ratio keeps both sides within the limits. For example, 1200x600 gives
        // min(0.25, 0.5) = 0.25, which yields 300x150.
        float scale = Math.min(MAX_ART_WIDTH / (float) w, MAX_ART_HEIGHT / (float) h);
        // The clamp to 1 keeps extreme aspect ratios valid. For example, 3000x5 scales by 0.1 to a
        // height of 0.5, which rounds to 1.
        int targetW = Math.max(1, Math.round(w * scale));
        int targetH = Math.max(1, Math.round(h * scale));

        try {
            // Size before scaling
            int sizeBefore = approxSizeKB(source);
            
            Bitmap scaled = Bitmap.createScaledBitmap(source, targetW, targetH, true);
            
            // Size after scaling
            int sizeAfter = approxSizeKB(scaled);
            LogFactory.get().i(MediaSessionMetadataHelper.class, "Album art scaled: " + w + "x" + h + " (~" + sizeBefore + "KB) -> " + targetW + "x" + targetH + " (~" + sizeAfter + "KB)");
            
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
        // This assumes 4 bytes per pixel whatever the bitmap's config, and rounds up to whole KB
        // with a minimum of 1. For example, 300x300 is 360000 bytes, which gives 352 KB.
        long sizeBytes = (long) bitmap.getWidth() * (long) bitmap.getHeight() * 4L;
        return (int) Math.max(1L, (sizeBytes + 1023L) / 1024L);
    }
}
