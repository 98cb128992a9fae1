package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * MultistationItem model; filled in by the screens that read it.
 */
public class MultistationItem implements Serializable {
}
