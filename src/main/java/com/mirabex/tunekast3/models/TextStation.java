package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * TextStation model; filled in by the screens that read it.
 */
public class TextStation implements Serializable {
}
