package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * MenuItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class MenuItem implements Serializable {
}
