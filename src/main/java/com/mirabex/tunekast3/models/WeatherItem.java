package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * WeatherItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class WeatherItem implements Serializable {
}
