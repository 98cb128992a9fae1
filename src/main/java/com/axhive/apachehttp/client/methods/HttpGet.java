package com.axhive.apachehttp.client.methods;

/**
 * A GET request.
 */
public class HttpGet {

    private final String uri;

    public HttpGet(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
