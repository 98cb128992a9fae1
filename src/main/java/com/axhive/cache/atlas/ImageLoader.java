package com.axhive.cache.atlas;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images, keeping each in the app's cache folder; a cached copy is used while it matches
 * the given md5 (or any copy when no md5 is given).
 */
@Singleton
public class ImageLoader {

    /** The bytes of a loaded image. */
    public static class ImageLoaderResult {
        private final byte[] rawImage;

        ImageLoaderResult(byte[] rawImage) {
            this.rawImage = rawImage;
        }

        public byte[] getRawImage() {
            return rawImage;
        }
    }

    /**
     * One client for all loads, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final File folder;

    @Inject
    public ImageLoader(Context context) {
        folder = new File(context.getCacheDir(), "images");
    }

    static String md5(byte[] data) {
        try {
            // BigInteger(1, ...) reads the digest as positive, and %032x pads with leading zeros,
            // so the result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronous; null when the image can't be had. fileName names the cached copy (the url's
     * md5 when null); useCache false always loads anew.
     */
    public ImageLoaderResult loadImage(String url, String fileName, String md5, boolean useCache) {
        if (url == null) {
            return null;
        }
        // Without a fileName, the md5 of the url names the file, so one url always maps to one
        // file.
        File file = new File(folder, fileName != null ? fileName : md5(url.getBytes()));
        try {
            if (useCache && file.isFile()) {
                byte[] cached = Files.readAllBytes(file.toPath());
                // A copy whose md5 differs falls through to the download, which overwrites it;
                // case is ignored because md5() gives lowercase.
                if (md5 == null || md5.equalsIgnoreCase(md5(cached))) {
                    return new ImageLoaderResult(cached);
                }
            }
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // A failed answer leaves any cached copy untouched.
                if (!response.isSuccessful()) {
                    return null;
                }
                // The downloaded bytes are written and returned as they are; md5 is compared only
                // against the cached copy.
                byte[] data = response.body().bytes();
                // Creates the folder on the first write; if that fails, the write below throws and
                // the load gives null.
                folder.mkdirs();
                Files.write(file.toPath(), data);
                return new ImageLoaderResult(data);
            }
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(ImageLoader.class, "Can`t load image " + url, e);
            return null;
        }
    }
}
