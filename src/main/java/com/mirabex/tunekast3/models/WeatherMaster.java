package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * WeatherMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class WeatherMaster implements Serializable {
}
