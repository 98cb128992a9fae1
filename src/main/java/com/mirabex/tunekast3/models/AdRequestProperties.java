package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Targeting properties of an ad request.
 */
public class AdRequestProperties implements Serializable {
}
