package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CarouselCellMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CarouselCellMaster implements Serializable {
}
