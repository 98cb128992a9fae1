package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastCellItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class PodcastCellItem implements Serializable {
}
