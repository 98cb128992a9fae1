package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * AdInterstitialData model; filled in by the screens that read it.
 */
public class AdInterstitialData implements Serializable {
}
