package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CurrentMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CurrentMaster implements Serializable {
}
