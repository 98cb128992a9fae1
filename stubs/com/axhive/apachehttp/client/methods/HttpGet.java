package com.axhive.apachehttp.client.methods;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * A GET request.
 */
public class HttpGet {

    private final String uri;

    public HttpGet(String uri) {
        this.uri = uri;
    }

    /**
     * Apache gives a URI.
     */
    public String getURI() {
        return uri;
    }
}
