package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * WebViewCellMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class WebViewCellMaster implements Serializable {
}
