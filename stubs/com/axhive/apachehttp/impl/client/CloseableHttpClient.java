/*
 * Wraps OkHttp configured from a RequestConfig; execute keeps only the status code and drops the
 * body, and close does nothing.
 */
package com.axhive.apachehttp.impl.client;

import com.axhive.apachehttp.client.config.RequestConfig;
import com.axhive.apachehttp.client.methods.CloseableHttpResponse;
import com.axhive.apachehttp.client.methods.HttpGet;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * Sends requests with the configured timeouts and redirects.
 */
public class CloseableHttpClient implements Closeable {

    private final OkHttpClient client;

    CloseableHttpClient(RequestConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(config.isRedirectsEnabled())
                .build();
    }

    public CloseableHttpResponse execute(HttpGet request) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(request.getURI()).build()).execute()) {
            return new CloseableHttpResponse(response.code());
        }
    }

    @Override
    public void close() {
    }
}
