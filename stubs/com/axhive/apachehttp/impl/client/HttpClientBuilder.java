package com.axhive.apachehttp.impl.client;

import com.axhive.apachehttp.client.config.RequestConfig;
import com.axhive.apachehttp.impl.conn.BasicHttpClientConnectionManager;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * Builds a client from a request configuration.
 */
public class HttpClientBuilder {

    private RequestConfig config = RequestConfig.custom().build();

    public static HttpClientBuilder create() {
        return new HttpClientBuilder();
    }

    /**
     * Ignored here, while Apache's client takes its connections from this manager.
     */
    public HttpClientBuilder setConnectionManager(BasicHttpClientConnectionManager manager) {
        return this;
    }

    public HttpClientBuilder setDefaultRequestConfig(RequestConfig config) {
        this.config = config;
        return this;
    }

    public HttpClientBuilder setRedirectStrategy(LaxRedirectStrategy strategy) {
        return this;
    }

    public CloseableHttpClient build() {
        return new CloseableHttpClient(config);
    }
}
