package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AlarmSetup model; registered with ParserFactory; no screen reads its fields yet.
 */
public class AlarmSetup implements Serializable {
}
