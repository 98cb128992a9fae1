/*
 * Polls a JSON endpoint for now-playing details and forwards them to the media session and the
 * notification player. start() parses a JSON string for the endpoint URL (get_curr_url) and an
 * interval in seconds (get_curr_poll), then posts fetchMetadataRunnable on a main-thread Handler
 * after a one-second delay. Each run starts a background thread for the HTTP request and
 * reschedules itself. The fetch thread parses the response under the object lock, takes any new
 * URL or interval from it, reads the first entry of its items array and sends local broadcasts
 * plus direct notification updates. stop() clears the running flag, removes pending runs and
 * resets the URL and interval.
 */
package com.mirabex.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.axhive.logging.LogFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Simple manager for current playing metadata.
 * Takes the metadata URL from the currentMaster JSON and polls it.
 */
public class SimpleCurrentPlayingManager {
    /**
     * Used on a fresh instance until get_curr_poll is seen, when get_curr_poll is zero or
     * negative, and again after every stop().
     */
    private static final long DEFAULT_POLLING_INTERVAL_MS = 10000; // 10 seconds default
    private static final long INITIAL_DELAY_MS = 1000; // 1 second initial delay

    private final MediaPlayerService service;
    private final Handler handler;
    private final OkHttpClient httpClient;

    /**
     * volatile because the fetch thread reads it; start() and stop() write it under the object
     * lock, and the fetch thread checks it again under that lock before broadcasting.
     */
    private volatile boolean isRunning = false;
    /**
     * Read on the main thread when a fetch begins and replaced from the fetch thread when a
     * response carries get_curr_url, so the next run polls the new address.
     */
    private String metadataUrl;
    private long pollingIntervalMs = DEFAULT_POLLING_INTERVAL_MS;

    /**
     * Runs on the main looper. fetchAndUpdateMetadata() only starts a thread and returns, so the
     * next run is posted at once with the interval in force at that moment; for example, at 10000
     * ms a response naming get_curr_poll 30 still gives a 10 s wait before the next fetch, and 30
     * s waits only after that.
     */
    private final Runnable fetchMetadataRunnable = new Runnable() {
        @Override
        public void run() {
            // Catches a run that was already dispatched when stop() cleared the flag.
            if (!isRunning) {
                LogFactory.get().i("MediaSessionMetadataHelper", "Manager is stopped, skipping metadata fetch");
                return;
            }

            fetchAndUpdateMetadata();

            // Reschedule next fetch only if still running
            if (isRunning) {
                handler.postDelayed(this, pollingIntervalMs);
                LogFactory.get().i("MediaSessionMetadataHelper", "Next metadata fetch scheduled in " + pollingIntervalMs + "ms");
            }
        }
    };

    public SimpleCurrentPlayingManager(MediaPlayerService service) {
        this.service = service;
        // Main looper, so every scheduled run happens on the UI thread; the network work is moved
        // off it in fetchAndUpdateMetadata().
        this.handler = new Handler(Looper.getMainLooper());
        // Each request gives up after 10 seconds to connect or 10 seconds between reads; such
        // failures reach the fetch thread as IOException.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        LogFactory.get().i("MediaSessionMetadataHelper", "SimpleCurrentPlayingManager created");
    }

    /**
     * Start the manager with currentMaster JSON.
     * @param currentMasterJson The currentMaster JSON string
     */
    public synchronized void start(String currentMasterJson) {
        // Restarting goes through stop(), which resets the URL and interval, so values from the
        // previous JSON are not carried into this one.
        if (isRunning) {
            LogFactory.get().w("MediaSessionMetadataHelper", "Already running, stopping first");
            stop();
        }

        if (TextUtils.isEmpty(currentMasterJson)) {
            LogFactory.get().e("MediaSessionMetadataHelper", "Cannot start: currentMaster JSON is empty");
            return;
        }

        try {
            JSONObject currentMaster = new JSONObject(currentMasterJson);
            LogFactory.get().i("MediaSessionMetadataHelper", "Parsing CurrentMaster JSON for start()");

            // Update URL and polling interval
            updateUrlAndPollingInterval(currentMaster);

            // updateUrlAndPollingInterval catches its own errors, so a malformed get_curr_poll
            // still keeps a URL read before it; only a missing or empty URL ends the start here.
            if (TextUtils.isEmpty(metadataUrl)) {
                LogFactory.get().e("MediaSessionMetadataHelper", "Cannot start: metadata URL not found in JSON");
                return;
            }

            // Set before the first post, otherwise fetchMetadataRunnable would skip its first run.
            isRunning = true;
            LogFactory.get().i("MediaSessionMetadataHelper", 
                "*** STARTED SimpleCurrentPlayingManager *** URL: " + metadataUrl + 
                ", polling interval: " + pollingIntervalMs + "ms (" + (pollingIntervalMs / 1000) + " seconds)");

            // Schedule first fetch after initial delay
            handler.postDelayed(fetchMetadataRunnable, INITIAL_DELAY_MS);
            LogFactory.get().i("MediaSessionMetadataHelper", "First metadata fetch scheduled in " + INITIAL_DELAY_MS + "ms");
            LogFactory.get().i("MediaSessionMetadataHelper", "=== FINAL polling interval: " + pollingIntervalMs + "ms ===");

        } catch (Exception e) {
            // A string that is not a JSON object lands here and leaves the manager stopped.
            LogFactory.get().e("MediaSessionMetadataHelper", "Failed to start: error parsing CurrentMaster JSON", e);
            isRunning = false;
        }
    }

    /**
     * Stop the manager.
     */
    public synchronized void stop() {
        if (!isRunning) {
            LogFactory.get().i("MediaSessionMetadataHelper", "Already stopped");
            return;
        }

        // Clearing the flag first makes an in-flight fetch drop its result, because the fetch
        // thread checks the flag under this same lock.
        isRunning = false;
        // Removes only runs still waiting in the queue; a fetch thread already started runs until
        // its request ends.
        handler.removeCallbacks(fetchMetadataRunnable);
        LogFactory.get().i("MediaSessionMetadataHelper", 
            "*** STOPPED SimpleCurrentPlayingManager *** URL: " + metadataUrl);
        metadataUrl = null;
        // the next start falls back to the default unless its JSON names get_curr_poll
        pollingIntervalMs = DEFAULT_POLLING_INTERVAL_MS;
    }

    /**
     * Update metadata URL and polling interval from currentMaster JSON.
     */
    private void updateUrlAndPollingInterval(JSONObject currentMaster) {
        // Called from start() and from each parsed response, so the endpoint itself can move
        // polling to another URL or change its pace; absent keys keep the current values.
        try {
            // Update get_curr_url
            if (currentMaster.has("get_curr_url")) {
                String newUrl = currentMaster.getString("get_curr_url");
                // An empty get_curr_url is ignored and the previous URL kept.
                if (!TextUtils.isEmpty(newUrl)) {
                    metadataUrl = newUrl;
                    LogFactory.get().i("MediaSessionMetadataHelper", "Updated get_curr_url: " + metadataUrl);
                }
            }

            // Update get_curr_poll
            if (currentMaster.has("get_curr_poll")) {
                LogFactory.get().i("MediaSessionMetadataHelper", ">>> get_curr_poll EXISTS in JSON");
                // getInt throws when the value is not numeric; the catch below logs it and any URL
                // already taken from this object stays in place.
                int pollSeconds = currentMaster.getInt("get_curr_poll");
                LogFactory.get().i("MediaSessionMetadataHelper", ">>> get_curr_poll raw value: " + pollSeconds + " seconds");
                // The long multiplier avoids int overflow: get_curr_poll 15 gives 15000 ms, and
                // even the largest int stays in range.
                long newPollingInterval = pollSeconds * 1000L; // Convert to milliseconds
                LogFactory.get().i("MediaSessionMetadataHelper", ">>> Converted to milliseconds: " + newPollingInterval + "ms");
                // Zero or negative seconds fall back to the default, e.g. get_curr_poll 0 gives
                // 10000 ms.
                if (newPollingInterval > 0) {
                    long oldPollingInterval = pollingIntervalMs;
                    if (newPollingInterval != pollingIntervalMs) {
                        LogFactory.get().i("MediaSessionMetadataHelper", 
                            ">>> Polling interval CHANGED from " + oldPollingInterval + "ms to " + newPollingInterval + "ms");
                    }
                    pollingIntervalMs = newPollingInterval;
                    LogFactory.get().i("MediaSessionMetadataHelper", 
                        ">>> Using polling interval: " + pollingIntervalMs + "ms");
                } else {
                    LogFactory.get().w("MediaSessionMetadataHelper", 
                        ">>> Polling interval <= 0, using default: " + DEFAULT_POLLING_INTERVAL_MS + "ms");
                    pollingIntervalMs = DEFAULT_POLLING_INTERVAL_MS;
                }
            } else {
                LogFactory.get().i("MediaSessionMetadataHelper", 
                    ">>> get_curr_poll NOT found in JSON, keeping current: " + pollingIntervalMs + "ms");
            }
        } catch (Exception e) {
            LogFactory.get().e("MediaSessionMetadataHelper", "Error updating URL and polling interval", e);
        }
    }

    /**
     * Fetch metadata from the URL and update MediaSession text/image.
     */
    private void fetchAndUpdateMetadata() {
        // Copied once so the request and the later staleness check use the same URL even if a
        // response or start() replaces metadataUrl meanwhile.
        final String url = metadataUrl;
        if (TextUtils.isEmpty(url)) {
            LogFactory.get().w("MediaSessionMetadataHelper", "Metadata URL is empty, skipping fetch");
            return;
        }

        LogFactory.get().i("MediaSessionMetadataHelper", ">>> Fetching metadata from: " + metadataUrl);

        // Run network request in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new thread per fetch keeps the blocking execute() off the main looper, where
                // Android forbids network calls; nothing is posted back to the Handler.
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("User-Agent", "Tunekast/1.0")
                            .build();

                    Response response = httpClient.newCall(request).execute();
                    // A non-success code or a missing body goes to the else branch and is only
                    // logged; polling continues on its schedule.
                    if (response.isSuccessful() && response.body() != null) {
                        String jsonResponse = response.body().string();
                        // The body is already read fully into a string, so the response can be
                        // closed before parsing.
                        response.close();

                        LogFactory.get().i("MediaSessionMetadataHelper", "<<< Metadata fetched successfully, response length: " + jsonResponse.length());

                        // Parse and broadcast metadata, unless stop() or a new URL came meanwhile
                        synchronized (SimpleCurrentPlayingManager.this) {
                            // Results are dropped if stop() ran or the URL changed while the
                            // request was in flight, e.g. after a start() with a different
                            // get_curr_url; holding the lock keeps start() and stop() from
                            // interleaving with the broadcast.
                            if (isRunning && url.equals(metadataUrl)) {
                                parseAndBroadcastMetadata(jsonResponse);
                            }
                        }
                    } else {
                        LogFactory.get().w("MediaSessionMetadataHelper", 
                            "Failed to fetch metadata: HTTP " + response.code());
                        response.close();
                    }
                } catch (IOException e) {
                    LogFactory.get().e("MediaSessionMetadataHelper", "Network error fetching metadata", e);
                } catch (Exception e) {
                    LogFactory.get().e("MediaSessionMetadataHelper", "Error fetching metadata", e);
                }
            }
        }, "simple-metadata-fetch").start();
    }

    /**
     * Parse the metadata JSON and broadcast updates to MediaSession.
     */
    private void parseAndBroadcastMetadata(String jsonResponse) {
        try {
            // A response that is not a JSON object is logged and nothing is sent.
            JSONObject json = new JSONObject(jsonResponse);

            // Update URL and polling interval from the response
            updateUrlAndPollingInterval(json);

            // Parse items array
            String title = null;
            String artist = null;
            String imageUrl = null;
            String imageMd5 = null;

            // Only the first entry is read; a missing or empty items array leaves all four values
            // null, and sendMetadataUpdateBroadcast then sends nothing.
            if (json.has("items")) {
                JSONArray items = json.getJSONArray("items");
                if (items.length() > 0) {
                    // line2 becomes the title, line3 the artist, cell_img and cell_img_md5 the
                    // image; each missing key yields null.
                    JSONObject firstItem = items.getJSONObject(0);
                    
                    // Extract metadata from items[0].line2 and items[0].line3
                    title = firstItem.optString("line2", null);
                    artist = firstItem.optString("line3", null);
                    
                    // Extract image information from items[0].cell_img and items[0].cell_img_md5
                    imageUrl = firstItem.optString("cell_img", null);
                    imageMd5 = firstItem.optString("cell_img_md5", null);
                }
            }

            LogFactory.get().i("MediaSessionMetadataHelper", 
                "Parsed metadata - Title: '" + title + "', Artist: '" + artist + "', Image: " + (imageUrl != null ? imageUrl : "none") + ", ImageMD5: " + (imageMd5 != null ? imageMd5 : "none"));

            // Broadcast metadata updates
            sendMetadataUpdateBroadcast(title, artist, imageUrl, imageMd5);

        } catch (Exception e) {
            LogFactory.get().e("MediaSessionMetadataHelper", "Error parsing metadata JSON", e);
        }
    }

    /**
     * Send broadcast to update MediaSession text and image.
     */
    private void sendMetadataUpdateBroadcast(String title, String artist, String imageUrl, String imageMd5) {
        // Broadcast text update if we have metadata
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(artist)) {
            // Empty strings stand in for a missing title or artist; the condition above ensures at
            // least one of them is non-empty.
            Intent textIntent = new Intent(MediaPlayerService.UPDATE_MEDIA_SESSION_TEXT_ACTION);
            textIntent.putExtra("media_session_title", title != null ? title : "");
            textIntent.putExtra("media_session_subtitle", artist != null ? artist : "");
            textIntent.putExtra("media_session_source", "Simple");
            LocalBroadcastManager.getInstance(service).sendBroadcast(textIntent);
            LogFactory.get().i("MediaSessionMetadataHelper", 
                "Sent MediaSession text broadcast: '" + title + "' - '" + artist + "'");

            // Also update NotificationPlayer text to show in notification
            // Format as "title - artist", or whichever of the two is present
            String notificationText = title;
            // Title "Song" and artist "Band" give "Song - Band"; a null title with artist "Band"
            // gives "Band"; a title alone stays as is.
            if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
                notificationText = title + " - " + artist;
            } else if (TextUtils.isEmpty(title)) {
                notificationText = artist;
            }
            
            if (!TextUtils.isEmpty(notificationText)) {
                int audioContext = service.getContext();
                MediaPlayerService.updateNotificationPlayerText(service, notificationText, null, audioContext);
                LogFactory.get().i("MediaSessionMetadataHelper", 
                    "Updated NotificationPlayer text: '" + notificationText + "'");
            }
        }

        // Broadcast image update if we have an image URL
        if (!TextUtils.isEmpty(imageUrl)) {
            // Sent whenever cell_img is present, independently of the text branch; the md5 extra
            // may be null when cell_img_md5 is absent.
            Intent imageIntent = new Intent(MediaPlayerService.UPDATE_MEDIA_SESSION_IMAGE_ACTION);
            imageIntent.putExtra("media_session_image_url", imageUrl);
            imageIntent.putExtra("media_session_image_md5", imageMd5);
            imageIntent.putExtra("media_session_source", "Simple");
            LocalBroadcastManager.getInstance(service).sendBroadcast(imageIntent);
            LogFactory.get().i("MediaSessionMetadataHelper", 
                "Sent MediaSession image broadcast: " + imageUrl + ", MD5: " + (imageMd5 != null ? imageMd5 : "none"));

            // Also update NotificationPlayer image to show in player
            int audioContext = service.getContext();
            MediaPlayerService.updateNotificationPlayerImage(service, imageUrl, imageMd5, null, audioContext);
            LogFactory.get().i("MediaSessionMetadataHelper", 
                "Updated NotificationPlayer image: " + imageUrl + ", MD5: " + (imageMd5 != null ? imageMd5 : "none"));
        }
    }

    /**
     * Reads the volatile flag without the lock, so it reflects start() and stop() as soon as they
     * set it.
     */
    public boolean isRunning() {
        return isRunning;
    }
}
