package com.axhive.utils;

/**
 * A Runnable that carries one value to its run().
 */
public abstract class RunnableWithParams<T> implements Runnable {

    private T param;

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    /**
     * The value is set before run(), so run() reads it through getParam().
     */
    public void setAndRun(T param) {
        setParam(param);
        run();
    }
}
