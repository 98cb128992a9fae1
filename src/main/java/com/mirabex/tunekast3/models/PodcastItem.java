package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class PodcastItem implements Serializable {
}
