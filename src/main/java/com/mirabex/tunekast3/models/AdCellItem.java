package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AdCellItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class AdCellItem implements Serializable {
}
