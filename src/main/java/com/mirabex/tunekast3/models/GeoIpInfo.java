package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * GeoIpInfo model; registered with ParserFactory; no screen reads its fields yet.
 */
public class GeoIpInfo implements Serializable {
}
