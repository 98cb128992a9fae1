package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * YoutubeChannel model; registered with ParserFactory; no screen reads its fields yet.
 */
public class YoutubeChannel implements Serializable {
}
