package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * MultistationMaster model; filled in by the screens that read it.
 */
public class MultistationMaster implements Serializable {
}
