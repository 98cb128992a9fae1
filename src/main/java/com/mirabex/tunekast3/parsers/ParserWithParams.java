package com.mirabex.tunekast3.parsers;

/**
 * A parser that also takes parameters of the request.
 */
public interface ParserWithParams<T> extends Parser<T> {

    /**
     * What params hold is up to each implementation.
     */
    T parse(String data, Object... params);
}
