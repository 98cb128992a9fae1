package com.axhive.apachehttp.impl.conn;

/**
 * One connection at a time; OkHttp manages the client's connections.
 */
public class BasicHttpClientConnectionManager {
}
