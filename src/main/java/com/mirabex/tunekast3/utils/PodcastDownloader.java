/*
 * Keeps a stored list of downloaded episodes and fetches new ones into files named by an MD5 hash
 * of the item's id, which also serves as the download URL. One single-thread executor first reads
 * the stored list, then runs downloads in queue order. The items and statuses maps hold the same
 * keys and are changed only under the object's lock. Removal works by dropping the status, which a
 * running download checks at each buffer. Events are posted to the UI thread, and the list file is
 * rewritten when a download completes or a downloaded item is removed.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads episodes into the app's files, one at a time in the order they were added, and keeps
 * the list of downloads. Listeners are called on the UI thread.
 */
@Singleton
public class PodcastDownloader {

    /**
     * An id the downloader doesn't hold reads as STATE_NOT_DOWNLOADED, since getItemStatus then
     * returns a fresh status with state 0.
     */
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_QUEUED = 3;

    /**
     * getItemStatus hands out the live object for a held id, so its fields change as the download
     * goes on; progress is loaded bytes over content length, or 0 when the length is unknown.
     */
    public static class DownloadStatus {
        public int state;
        public float progress;
    }

    public interface StatusListener {
        void onReady();

        void onItemError(DownloadItem item, Object error);

        void onItemComplete(DownloadItem item);

        void onItemCanceled(DownloadItem item);

        void onItemAdded(DownloadItem item);
    }

    public interface ProgressListener {
        void onProgress(DownloadItem item, float progress);

        void onUpdated(DownloadItem item, int state);
    }

    private static final OkHttpClient client = new OkHttpClient();

    private final File folder;
    private final HandlerWrapper handler;
    private final DownloadItemParser parser;
    /**
     * One worker thread: load runs before any download, and downloads run one after another in the
     * order addItem queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Insertion order, so getDownloads and the stored list follow the order items were loaded or
     * added.
     */
    private final LinkedHashMap<String, DownloadItem> items = new LinkedHashMap<>();
    private final LinkedHashMap<String, DownloadStatus> statuses = new LinkedHashMap<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because load sets it on the worker thread while isReady is read on others.
     */
    private volatile boolean ready;

    @Inject
    public PodcastDownloader(Context context, HandlerWrapper handler, ParserFactory parserFactory) {
        this.handler = handler;
        parser = (DownloadItemParser) parserFactory.getParser(DownloadItem.class);
        folder = new File(context.getFilesDir(), "downloads");
        executor.execute(this::load);
    }

    /** Reads the stored list of downloads; the downloader is ready after it. */
    private void load() {
        try {
            // Each array element is JSON text that parser.parse reads back into an item; a missing
            // or unreadable file counts as no downloads.
            JSONArray stored = new JSONArray(new String(Files.readAllBytes(listFile().toPath()), StandardCharsets.UTF_8));
            synchronized (this) {
                for (int i = 0; i < stored.length(); i++) {
                    DownloadItem item = parser.parse(stored.getString(i));
                    // An entry whose file no longer exists is dropped.
                    if (item != null && file(item.getId()).isFile()) {
                        items.put(item.getId(), item);
                        status(item.getId()).state = STATE_DOWNLOADED;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            LogFactory.get().i(PodcastDownloader.class, "No stored downloads");
        }
        ready = true;
        // Listeners registered by the time this runs on the UI thread hear onReady; later ones
        // need isReady.
        handler.post(() -> {
            for (StatusListener listener : statusListeners) {
                listener.onReady();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public synchronized DownloadItem findItemInDownloads(String id) {
        return items.get(id);
    }

    public synchronized DownloadStatus getItemStatus(String id) {
        DownloadStatus status = statuses.get(id);
        return status != null ? status : new DownloadStatus();
    }

    /** The downloaded items, with those still queued or loading when withLoading. */
    public synchronized Collection<? extends DownloadItem> getDownloads(boolean withLoading) {
        List<DownloadItem> result = new ArrayList<>();
        for (DownloadItem item : items.values()) {
            // Relies on every item having a status, which the paired puts and removes keep.
            if (withLoading || statuses.get(item.getId()).state == STATE_DOWNLOADED) {
                result.add(item);
            }
        }
        return result;
    }

    /** The downloaded file of the episode id, or null while it is not downloaded. */
    public synchronized File getDownloadedFile(String id) {
        return getItemStatus(id).state == STATE_DOWNLOADED ? file(id) : null;
    }

    /** Queues the episode's download; an item already in the downloads is left as it is. */
    public synchronized void addItem(final DownloadItem item) {
        // A failed download removes its id, so adding the same item again queues a new try.
        if (items.containsKey(item.getId())) {
            return;
        }
        items.put(item.getId(), item);
        status(item.getId()).state = STATE_QUEUED;
        handler.post(() -> {
            for (StatusListener listener : statusListeners) {
                listener.onItemAdded(item);
            }
        });
        // The item shows STATE_QUEUED until its first buffer arrives on the worker.
        executor.execute(() -> download(item));
    }

    /** Deletes the episode's download, or cancels it while it loads. */
    public synchronized boolean removeItem(String id) {
        DownloadItem item = items.remove(id);
        if (item == null) {
            return false;
        }
        // Dropping the status is what cancels a running download: at the next buffer it finds
        // none, deletes its part file and returns without an event. The delete below only hits a
        // finished file.
        DownloadStatus status = statuses.remove(id);
        file(id).delete();
        // Only finished items are in the stored list, so only their removal rewrites it; a queued
        // or loading item reports onItemCanceled instead.
        if (status.state == STATE_DOWNLOADED) {
            save();
        } else {
            handler.post(() -> {
                for (StatusListener listener : statusListeners) {
                    listener.onItemCanceled(item);
                }
            });
        }
        return true;
    }

    private void download(DownloadItem item) {
        String id = item.getId();
        // Data goes to a .part file and is renamed only when complete, so file(id) exists only for
        // a whole download.
        File part = new File(folder, file(id).getName() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(id).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            folder.mkdirs();
            // OkHttp gives -1 when the server sends no length; progress then stays 0.
            long length = response.body().contentLength();
            long loaded = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    // Check and write share the lock, so a removal is seen at the next buffer and
                    // never in the middle of one.
                    synchronized (this) {
                        if (statuses.get(id) == null) {
                            part.delete();
                            return;
                        }
                        out.write(buffer, 0, read);
                        loaded += read;
                        statuses.get(id).state = STATE_LOADING;
                        // Example: length 32768 with two full 16384-byte reads gives 0.5, then
                        // 1.0.
                        statuses.get(id).progress = length > 0 ? (float) loaded / length : 0;
                    }
                    final float progress = length > 0 ? (float) loaded / length : 0;
                    handler.post(() -> {
                        for (ProgressListener listener : progressListeners) {
                            listener.onProgress(item, progress);
                        }
                    });
                }
            }
            synchronized (this) {
                // Catches a removal after the last buffer; a failed rename also leaves no file.
                // Both return with no event.
                if (statuses.get(id) == null || !part.renameTo(file(id))) {
                    part.delete();
                    return;
                }
                statuses.get(id).state = STATE_DOWNLOADED;
                save();
            }
            handler.post(() -> {
                for (StatusListener listener : statusListeners) {
                    listener.onItemComplete(item);
                }
            });
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(PodcastDownloader.class, "Can`t download " + id, e);
            part.delete();
            synchronized (this) {
                items.remove(id);
                statuses.remove(id);
            }
            handler.post(() -> {
                for (StatusListener listener : statusListeners) {
                    listener.onItemError(item, e);
                }
            });
        }
    }

    /**
     * Gets or creates the id's status; callers hold the lock.
     */
    private DownloadStatus status(String id) {
        DownloadStatus status = statuses.get(id);
        if (status == null) {
            statuses.put(id, status = new DownloadStatus());
        }
        return status;
    }

    /** Stores the downloaded items, as parse reads them back. */
    private void save() {
        // Callers hold the lock, since both maps are read; only STATE_DOWNLOADED items are
        // written.
        JSONArray list = new JSONArray();
        for (DownloadItem item : items.values()) {
            if (statuses.get(item.getId()).state == STATE_DOWNLOADED) {
                list.put(parser.serialize(item, null).toString());
            }
        }
        try {
            folder.mkdirs();
            // A write failure is only logged; the file then lags behind memory until the next
            // save.
            Files.write(listFile().toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogFactory.get().e(PodcastDownloader.class, "Can`t store the downloads", e);
        }
    }

    private File listFile() {
        return new File(folder, "downloads.json");
    }

    private File file(String id) {
        try {
            // Hex of the MD5 of the id; BigInteger drops leading zeros, so a name can be under 32
            // characters, but an id always maps to the same name.
            return new File(folder, new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8))).toString(16));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Listener lists are copy-on-write, so adding or removing during an event loop neither fails
     * nor changes that loop.
     */
    public void registerStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void unregisterStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void registerProgressListeer(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unregisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }
}
