package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CurrentMasterItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CurrentMasterItem implements Serializable {
}
