package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * SliderMaster model; filled in by the screens that read it.
 */
public class SliderMaster implements Serializable {
}
