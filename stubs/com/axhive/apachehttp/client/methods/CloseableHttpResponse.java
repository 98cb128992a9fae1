package com.axhive.apachehttp.client.methods;

import java.io.Closeable;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * The answer to a request; its body is already read and dropped.
 */
public class CloseableHttpResponse implements Closeable {

    public static class StatusLine {
        private final int statusCode;

        StatusLine(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    private final StatusLine statusLine;

    public CloseableHttpResponse(int statusCode) {
        statusLine = new StatusLine(statusCode);
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * Does nothing here, while Apache's releases the connection.
     */
    @Override
    public void close() {
    }
}
