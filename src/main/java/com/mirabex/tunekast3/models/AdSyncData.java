package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AdSyncData model; registered with ParserFactory; no screen reads its fields yet.
 */
public class AdSyncData implements Serializable {
}
