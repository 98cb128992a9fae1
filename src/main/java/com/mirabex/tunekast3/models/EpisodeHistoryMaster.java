package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * EpisodeHistoryMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class EpisodeHistoryMaster implements Serializable {
}
