package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Episode model; filled in by the screens that read it.
 */
public class Episode implements Serializable {
}
