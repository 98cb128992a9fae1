package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CommonCellItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CommonCellItem implements Serializable {
}
