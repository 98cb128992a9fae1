package com.mirabex.tunekast3.utils;

import java.net.SocketTimeoutException;

/**
 * The answer to a data request, delivered on the UI thread.
 */
public interface DataCallback<T> {

    void onReady(T data);

    void onError(Exception e);

    /**
     * A socket timeout arrives here, never in onError.
     */
    void onTimeout(SocketTimeoutException e);
}
