package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * DownloadMaster model; registered with ParserFactory; no screen reads its fields yet.
 */
public class DownloadMaster implements Serializable {
}
