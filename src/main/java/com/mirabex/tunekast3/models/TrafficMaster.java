package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * TrafficMaster model; filled in by the screens that read it.
 */
public class TrafficMaster implements Serializable {
}
