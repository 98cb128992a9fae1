package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Podcast model; registered with ParserFactory; no screen reads its fields yet.
 */
public class Podcast implements Serializable {
}
