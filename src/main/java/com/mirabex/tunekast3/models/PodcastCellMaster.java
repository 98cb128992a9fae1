package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * PodcastCellMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class PodcastCellMaster implements Serializable {
}
