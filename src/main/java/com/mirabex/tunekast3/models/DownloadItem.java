package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * DownloadItem model; filled in by the screens that read it.
 */
public class DownloadItem implements Serializable {
}
