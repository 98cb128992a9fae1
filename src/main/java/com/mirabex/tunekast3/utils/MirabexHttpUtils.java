package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.parsers.ParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import roboguice.RoboGuice;

/**
 * The app's calls to the station's servers. Data requests run on a worker thread and answer
 * through the given HandlerWrapper on the UI thread.
 */
public class MirabexHttpUtils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;

    @Inject
    public MirabexHttpUtils(Context context) {
        this.context = context;
    }

    public static String loadStringFromFileInAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Can`t read asset " + assetPath, e);
            return null;
        }
    }

    /**
     * Loads url and parses the answer into cls with the parser ParserFactory registers for it.
     */
    @SuppressWarnings("unchecked")
    public <T> void getData(final String url, final Class<T> cls, final HandlerWrapper handler, final DataCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url == null || url.isEmpty()) {
                        throw new IOException("No url");
                    }
                    final T data = (T) parserFactory().getParser(cls).parse(get(url));
                    handler.post(() -> callback.onReady(data));
                } catch (final SocketTimeoutException e) {
                    handler.post(() -> callback.onTimeout(e));
                } catch (final Exception e) {
                    LogFactory.get().e(MirabexHttpUtils.class, "Request failed: " + url, e);
                    handler.post(() -> callback.onError(e));
                }
            }
        });
    }

    /** One page of a podcast's episodes. */
    public void getPodcastEpisodes(String url, HandlerWrapper handler, DataCallback<PodcastEpisode> callback) {
        getData(url, PodcastEpisode.class, handler, callback);
    }

    private ParserFactory parserFactory() {
        return RoboGuice.getInjector(context).getInstance(ParserFactory.class);
    }

    private static String get(String url) throws IOException {
        return body(new Request.Builder().url(url).build());
    }

    private static String body(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return response.body().string();
        }
    }
}
