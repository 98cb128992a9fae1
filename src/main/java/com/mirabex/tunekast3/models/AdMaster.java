package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AdMaster model; filled in by the screens that read it.
 */
public class AdMaster implements Serializable {
}
