package com.axhive.apachehttp.impl.client;

/**
 * Replacement of the relocated Apache HttpClient (com.axhive.apachehttp), which can't be had
 * here; it runs on OkHttp.
 *
 * Follows redirects for every method (OkHttp's own behaviour).
 */
public class LaxRedirectStrategy {
}
