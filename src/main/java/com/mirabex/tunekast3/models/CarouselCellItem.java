package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * CarouselCellItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class CarouselCellItem implements Serializable {
}
