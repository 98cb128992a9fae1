/*
 * Holds millisecond timeouts and the redirect flag that CloseableHttpClient passes to OkHttp.
 */
package com.axhive.apachehttp.client.config;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * Timeouts and redirects of a client's requests.
 */
public class RequestConfig {

    final int socketTimeout;
    final int connectTimeout;
    final boolean redirectsEnabled;

    private RequestConfig(Builder builder) {
        socketTimeout = builder.socketTimeout;
        connectTimeout = builder.connectTimeout;
        redirectsEnabled = builder.redirectsEnabled;
    }

    public static Builder custom() {
        return new Builder();
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isRedirectsEnabled() {
        return redirectsEnabled;
    }

    public static class Builder {
        /**
         * Timeouts default to 0 here, whereas Apache's builder starts them at -1.
         */
        private int socketTimeout;
        private int connectTimeout;
        private boolean redirectsEnabled = true;

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setRedirectsEnabled(boolean redirectsEnabled) {
            this.redirectsEnabled = redirectsEnabled;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
