package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastSearchResult model; registered with ParserFactory; no screen reads its fields yet.
 */
public class PodcastSearchResult implements Serializable {
}
