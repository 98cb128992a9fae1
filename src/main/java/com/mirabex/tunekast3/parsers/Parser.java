package com.mirabex.tunekast3.parsers;

/**
 * Turns a server answer into a model; null when the answer can't be read.
 */
public interface Parser<T> {

    /**
     * Implementations return null for null or unreadable data rather than throwing.
     */
    T parse(String data);
}
