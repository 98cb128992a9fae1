package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * SongInfo model; registered with ParserFactory; no screen reads its fields yet.
 */
public class SongInfo implements Serializable {
}
