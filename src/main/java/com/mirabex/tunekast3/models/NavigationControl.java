package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * NavigationControl model; registered with ParserFactory; no screen reads its fields yet.
 */
public class NavigationControl implements Serializable {
}
