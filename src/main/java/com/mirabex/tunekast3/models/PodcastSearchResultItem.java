package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastSearchResultItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class PodcastSearchResultItem implements Serializable {
}
