package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CommonCellMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CommonCellMaster implements Serializable {
}
