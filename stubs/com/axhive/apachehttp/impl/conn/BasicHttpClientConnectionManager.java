package com.axhive.apachehttp.impl.conn;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * One connection at a time; OkHttp manages the client's connections.
 */
public class BasicHttpClientConnectionManager {
}
