package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Lyrics model; registered with ParserFactory; no screen reads its fields yet.
 */
public class Lyrics implements Serializable {
}
