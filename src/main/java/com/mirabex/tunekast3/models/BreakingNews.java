package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * BreakingNews model; registered with ParserFactory; no screen reads its fields yet.
 */
public class BreakingNews implements Serializable {
}
