package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * WideOrbitPreroll model; registered with ParserFactory; no screen reads its fields yet.
 */
public class WideOrbitPreroll implements Serializable {
}
