package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * BreakingNewsItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class BreakingNewsItem implements Serializable {
}
