package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * WebViewCellItem model; registered with ParserFactory; no screen reads its fields yet.
 */
public class WebViewCellItem implements Serializable {
}
