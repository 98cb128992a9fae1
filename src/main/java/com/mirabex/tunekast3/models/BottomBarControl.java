package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * BottomBarControl model; registered with ParserFactory; no screen reads its fields yet.
 */
public class BottomBarControl implements Serializable {
}
