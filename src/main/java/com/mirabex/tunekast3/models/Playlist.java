package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Playlist model; filled in by the screens that read it.
 */
public class Playlist implements Serializable {
}
