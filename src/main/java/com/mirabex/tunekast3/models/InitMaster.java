package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * InitMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class InitMaster implements Serializable {
}
