package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * LyricsHelperData model; registered with ParserFactory; no screen reads its fields yet.
 */
public class LyricsHelperData implements Serializable {
}
