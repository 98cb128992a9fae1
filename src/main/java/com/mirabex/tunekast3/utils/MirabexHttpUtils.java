package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import roboguice.RoboGuice;

/**
 * The app's calls to the station's servers. Data requests run on a worker thread and answer
 * through the given HandlerWrapper on the UI thread.
 */
public class MirabexHttpUtils {

    /**
     * One client shares its connection pool across all calls, and every request passes mapHost
     * first. Connects time out after 15 s and reads after 30 s. A timeout is a
     * SocketTimeoutException, which request hands to onTimeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(MirabexHttpUtils::mapHost)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Unbounded cached pool: each pending request holds its own thread. Concurrent requests run in
     * parallel, and their answers may arrive in any order.
     */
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
            // Null when the asset is missing or unreadable, so callers must check.
            return null;
        }
    }

    /**
     * Loads url and parses the answer into cls with the parser ParserFactory registers for it.
     */
    public <T> void getData(final String url, final Class<T> cls, final HandlerWrapper handler, final DataCallback<T> callback) {
        request(url, null, cls, handler, callback);
    }

    /**
     * Posts a text message with the sender's details to url; the station answers with a
     * TextStation.
     */
    public void sendText(String url, String message, String email, String firstName, String lastName, String phone,
            HandlerWrapper handler, DataCallback<TextStation> callback) {
        // Only the last three fields turn null into empty text; message and email go as given.
        FormBody form = new FormBody.Builder().add("message", message).add("email", email)
                .add("fname", nonNull(firstName)).add("lname", nonNull(lastName)).add("phone", nonNull(phone)).build();
        request(url, form, TextStation.class, handler, callback);
    }

    /**
     * Sends params as the query of a GET to url, on the calling thread: onSuccess gets the
     * answer's text, onFailure runs when there is none.
     */
    public void uploadStringOverGet(String url, List<Pair<String, String>> params, RunnableWithParams<String> onSuccess,
            Runnable onFailure) {
        try {
            // A malformed url makes HttpUrl.get throw IllegalArgumentException. It is caught
            // below, so onFailure runs instead.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Pair<String, String> param : params) {
                builder.addQueryParameter(param.first, param.second);
            }
            // Blocks the calling thread, so it must not run on the UI thread. A non-2xx answer
            // throws in body and counts as a failure.
            String answer = body(new Request.Builder().url(builder.build()).build());
            onSuccess.setAndRun(answer);
        } catch (IOException | IllegalArgumentException e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Upload failed: " + url, e);
            onFailure.run();
        }
    }

    /**
     * Posts the recorded message (record_for_upload.aac in the external cache) with the sender's
     * details to url. One of the three runs through handler: success when the station answers
     * result_code 1, fail for another answer, networkError when there is none.
     */
    public void uploadRecordedAudio(final HandlerWrapper handler, final UserInfo userInfo, final String url,
            final Runnable onSuccess, final Runnable onFail, final Runnable onNetworkError) {
        // The file is read only when the body is written. A missing file is then an IOException
        // and reports as a network error.
        final File file = new File(context.getExternalCacheDir(), "record_for_upload.aac");
        executor.execute(() -> {
            try {
                RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("fname", nonNull(userInfo.getFirstName()))
                        .addFormDataPart("lname", nonNull(userInfo.getLastName()))
                        .addFormDataPart("email", nonNull(userInfo.getEmail()))
                        .addFormDataPart("phone", nonNull(userInfo.getTelephone()))
                        .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("audio/aac")))
                        .build();
                String answer = body(new Request.Builder().url(url).post(form).build());
                // Any non-2xx answer has already thrown in body, so it ends as a network error,
                // not as fail.
                handler.post(new UploadAudioResultParser().parse(answer).isSuccess() ? onSuccess : onFail);
            } catch (IOException e) {
                LogFactory.get().e(MirabexHttpUtils.class, "Upload failed: " + url, e);
                handler.post(onNetworkError);
            }
        });
    }

    private static String nonNull(String value) {
        // Absent details are sent as empty fields.
        return value == null ? "" : value;
    }

    /**
     * Loads url (posting form when there is one) on a worker thread and parses the answer into
     * cls with the parser ParserFactory registers for it; the callback runs through handler.
     */
    @SuppressWarnings("unchecked")
    private <T> void request(final String url, final RequestBody form, final Class<T> cls, final HandlerWrapper handler,
            final DataCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked on the worker rather than before, so an empty or null url reaches
                    // onError on the UI thread like any other failure.
                    if (url == null || url.isEmpty()) {
                        throw new IOException("No url");
                    }
                    // The unchecked cast relies on ParserFactory giving, for cls, a parser that
                    // yields cls. No parser means a NullPointerException, which goes to onError.
                    final T data = (T) parserFactory().getParser(cls).parse(
                            form == null ? get(url) : body(new Request.Builder().url(url).post(form).build()));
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

    /** The stations of the group near lon, lat. */
    public void getLocalMultistations(String url, String lon, String lat, HandlerWrapper handler, DataCallback<MultistationMaster> callback) {
        // lon and lat go into the query unescaped.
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
        // Joins with '&' when url already has a query: "x?a=1" becomes "x?a=1&lon=…", and "x"
        // becomes "x?lon=…". A null url stays null, which request turns into onError.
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
            // Non-2xx becomes an IOException here, so callers treat it like a lost connection.
            // post below does not check and hands the status back instead.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            // The whole answer is read into memory before the response closes.
            return response.body().string();
        }
    }

    /**
     * Posts email and password as a form and waits for the answer, on the calling thread: a
     * successful answer's body goes to onSuccess, else its HTTP status to onError (null when the
     * server can't be reached).
     */
    public void sendLoginRequest(String url, String email, String password,
                                 RunnableWithParams<String> onSuccess, RunnableWithParams<Integer> onError) {
        Pair<Integer, String> answer;
        try {
            // Blocks the calling thread until the server answers or the timeouts pass.
            answer = post(url, Arrays.asList(new Pair<>("email", email), new Pair<>("password", password)));
        } catch (IOException e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Login failed: " + url, e);
            onError.setAndRun(null);
            return;
        }
        // Counts any 2xx as success, e.g. 204 / 100 == 2.
        if (answer.first / 100 == 2) {
            onSuccess.setAndRun(answer.second);
        } else {
            onError.setAndRun(answer.first);
        }
    }

    /**
     * Posts the password and the login token as a form and waits for the answer, on the calling
     * thread; its body goes to onResponse whatever its status.
     */
    public void sendDeleteRequest(String url, String password, String token,
                                  RunnableWithParams<String> onResponse, Runnable onConnectionError) {
        try {
            // Any status, even 500, sends its body to onResponse. Only a failed connection calls
            // onConnectionError.
            onResponse.setAndRun(post(url, Arrays.asList(new Pair<>("password", password), new Pair<>("token", token))).second);
        } catch (IOException e) {
            LogFactory.get().e(MirabexHttpUtils.class, "Delete request failed: " + url, e);
            onConnectionError.run();
        }
    }

    /**
     * Posts the fields as a form on a worker thread; a successful answer's body goes to
     * onSuccess, anything else to onFailure, both on that thread.
     */
    public void uploadString(final String url, final List<Pair<String, String>> fields,
                             final RunnableWithParams<String> onSuccess, final Runnable onFailure) {
        // Unlike the data requests, both callbacks run on the worker thread. Callers must post to
        // the UI thread themselves.
        executor.execute(() -> {
            try {
                Pair<Integer, String> answer = post(url, fields);
                if (answer.first / 100 == 2) {
                    onSuccess.setAndRun(answer.second);
                    return;
                }
            } catch (IOException e) {
                LogFactory.get().e(MirabexHttpUtils.class, "Upload failed: " + url, e);
            }
            // Reached for a non-2xx answer and for a failed connection alike.
            onFailure.run();
        });
    }

    /**
     * Posts fields as a form; answers the HTTP status and the body.
     */
    private static Pair<Integer, String> post(String url, List<Pair<String, String>> fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Pair<String, String> field : fields) {
            // Null values are sent as empty fields.
            form.add(field.first, field.second == null ? "" : field.second);
        }
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // Answers any status without throwing; the caller judges it.
            return new Pair<>(response.code(), response.body().string());
        }
    }

    /**
     * Sends a request for a host to the base URL that the JVM system property
     * "tunekast.hostBase.HOST" gives, if any: tests and tries point the services the code names
     * at the local stand-in this way.
     */
    private static Response mapHost(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Keyed by the host alone. Only the scheme, host and port of the base replace the
        // request's; its path and query stay. A malformed base throws IllegalArgumentException for
        // every request to that host.
        String base = System.getProperty("tunekast.hostBase." + request.url().host());
        if (base != null) {
            HttpUrl to = HttpUrl.get(base);
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
        }
        return chain.proceed(request);
    }
}
