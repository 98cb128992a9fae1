package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Schedule model; filled in by the screens that read it.
 */
public class Schedule implements Serializable {
}
