package com.mirabex.tunekast3.utils.calculations;

/**
 * Which side of a view a calculated size sets.
 */
public enum CalculationTypes {
    Width,
    /**
     * calculateAndSetup sets the width for any value other than Height.
     */
    Height
}
