package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * RegistrationData model; filled in by the screens that read it.
 */
public class RegistrationData implements Serializable {
}
