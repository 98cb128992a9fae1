package com.axhive.apachehttp.impl.client;

/**
 * Follows redirects for every method (OkHttp's own behaviour).
 */
public class LaxRedirectStrategy {
}
