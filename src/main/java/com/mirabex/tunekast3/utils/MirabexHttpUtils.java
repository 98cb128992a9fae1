package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.Schedule;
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

    /** The stations of the group near lon, lat. */
    public void getLocalMultistations(String url, String lon, String lat, HandlerWrapper handler, DataCallback<MultistationMaster> callback) {
        getData(withQuery(url, "lon=" + lon + "&lat=" + lat), MultistationMaster.class, handler, callback);
    }

    public void getSchedule(String url, HandlerWrapper handler, DataCallback<Schedule> callback) {
        getData(url, Schedule.class, handler, callback);
    }

    /** The schedule in the local time of the user at lon, lat at unixSeconds. */
    public void getLocalSchedule(String url, String lon, String lat, String unixSeconds, HandlerWrapper handler, DataCallback<Schedule> callback) {
        getData(withQuery(url, "lon=" + lon + "&lat=" + lat + "&time=" + unixSeconds), Schedule.class, handler, callback);
    }

    public void getPlaylist(String url, HandlerWrapper handler, DataCallback<Playlist> callback) {
        getData(url, Playlist.class, handler, callback);
    }

    private static String withQuery(String url, String query) {
        return url == null ? null : url + (url.contains("?") ? "&" : "?") + query;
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
