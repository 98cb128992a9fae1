package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Ticker model; registered with ParserFactory; no screen reads its fields yet.
 */
public class Ticker implements Serializable {
}
