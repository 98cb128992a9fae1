/*
 * Caches image bytes on disk under a logical name, with the md5 for each name kept in a private
 * SharedPreferences file. saveToCache writes the file and then records the md5; tryToLoadFromCache
 * returns the file's bytes only when the recorded md5 equals the one asked for, so a changed md5
 * acts as a cache miss. Both methods lock on the class itself, so reads and writes from every
 * instance are serialized.
 */
package com.mirabex.media.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.axhive.logging.LogFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaImageLoader {
    /**
     * Created lazily in getCacheDir() under the app's external cache directory.
     */
    private File storedImagesDir = null;
    private Context context;
    private SharedPreferences preferences;

    public MediaImageLoader(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("mediaImageLoader", Context.MODE_PRIVATE);
    }

    /**
     * Streams in 4096-byte chunks until read() returns -1; neither stream is closed here.
     */
    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int bytesReads;
        while ((bytesReads = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytesReads);
        }
    }

    private File getCacheDir() {
        if (storedImagesDir == null) {
            storedImagesDir = new File(context.getExternalCacheDir(), "mediaImages");
        }
        // mkdirs() runs on every call, so the folder is recreated if it was cleared between calls;
        // its result is not checked.
        storedImagesDir.mkdirs();
        return storedImagesDir;
    }

    private String getImageInfoForLog(String imageUrl, String logicalName, String md5) {
        return String.format("url=%s (logicalName=%s:md5=%s)",
                (imageUrl == null ? "<null>" : imageUrl),
                (logicalName == null ? "<null>" : logicalName),
                (md5 == null ? "<null>" : md5));
    }

    /**
     * Returns null on an md5 mismatch, a missing file or a failure while opening or copying; the
     * image URL appears only in log messages.
     */
    public byte[] tryToLoadFromCache(String imageUrl, String imageLogicalName, String md5) {
        LogFactory.get().i(MediaImageLoader.class, "Trying to load from cache " + getImageInfoForLog(imageUrl, imageLogicalName, md5));
        byte[] result = null;
        synchronized (MediaImageLoader.class) {
            // A name with no recorded md5 yields the placeholder string, so the comparison fails
            // for any md5 other than that placeholder; a null md5 argument never matches.
            String storedMd5 = preferences.getString(imageLogicalName, "<nomd5>");
            if (storedMd5 == null || !storedMd5.equals(md5)) {
                return null;
            }
            File file = new File(getCacheDir(), imageLogicalName);
            if (file.exists()) {
                try {
                    InputStream is = new FileInputStream(file);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Bytes pass through a buffered stream into memory; flush() must come
                        // before toByteArray() or bytes still in the buffer would be missing.
                        OutputStream os = new BufferedOutputStream(baos, 4096);
                        try {
                            copy(is, os);
                            os.flush();
                            result = baos.toByteArray();
                            LogFactory.get().i(MediaImageLoader.class, "Loaded from storedImage cache");
                        } catch (Exception ex) {
                            // The numbered messages show where reading failed: (1) copying or
                            // flushing, (2) closing the output stream, (3) opening the file or
                            // closing the input.
                            LogFactory.get().e(MediaImageLoader.class, "(1) Can't load image from storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, storedMd5), ex);
                        } finally {
                            os.close();
                        }
                    } catch (Exception ex) {
                        LogFactory.get().e(MediaImageLoader.class, "(2) Can't load image from storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, storedMd5), ex);
                    } finally {
                        is.close();
                    }
                } catch (Throwable ex) {
                    LogFactory.get().e(MediaImageLoader.class, "(3) Can't load image from storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, storedMd5), ex);
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the write, the md5 commit and the close all succeed; empty bytes, a
     * missing name or md5, or an I/O error give false.
     */
    public boolean saveToCache(byte[] rawImage, String imageUrl, String imageLogicalName, String md5) {
        if (rawImage == null || rawImage.length == 0) {
            LogFactory.get().e(MediaImageLoader.class, "Can't save to cache - rawImage is null or empty " + getImageInfoForLog(imageUrl, imageLogicalName, md5));
            return false;
        }
        LogFactory.get().i(MediaImageLoader.class, "Saving to cache " + getImageInfoForLog(imageUrl, imageLogicalName, md5));
        // The logical name serves as both file name and preferences key, so it and the md5 must be
        // non-empty.
        if (imageLogicalName != null && !imageLogicalName.isEmpty() && md5 != null && !md5.isEmpty()) {
            try {
                synchronized (MediaImageLoader.class) {
                    File file = new File(getCacheDir(), imageLogicalName);
                    preferences.edit().remove(imageLogicalName).commit();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(rawImage);
                        // The old md5 is dropped before the file is rewritten and the new one is
                        // recorded only after the write succeeded, so a failed write leaves no md5
                        // pointing at a partial file. commit() is synchronous and holds the lock
                        // until it is stored.
                        preferences.edit().putString(imageLogicalName, md5).commit();
                        LogFactory.get().i(MediaImageLoader.class, "Saved to storedImage cache");
                        return true;
                    } catch (Exception ex) {
                        LogFactory.get().e(MediaImageLoader.class, "(4) Can't save to storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, md5), ex);
                    } finally {
                        // Runs even after the return above; if close throws, the outer catch logs
                        // it and the method returns false.
                        fos.close();
                    }
                }
            } catch (Exception ex) {
                LogFactory.get().e(MediaImageLoader.class, "(5) Can't save to storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, md5), ex);
            }
        } else {
            LogFactory.get().e(MediaImageLoader.class, "(6) Can't save to storedImage cache " + getImageInfoForLog(imageUrl, imageLogicalName, md5));
        }
        return false;
    }

}
