package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AdCellMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class AdCellMaster implements Serializable {
}
