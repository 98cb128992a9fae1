package com.mirabex.tunekast3.utils;

/**
 * Two values, such as a form field's name and value.
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
