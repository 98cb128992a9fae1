package com.mirabex.tunekast3.utils;

import android.content.Context;

/**
 * A model that is stored as the JSON it was parsed from.
 */
public interface JsonStorable {

    String getJsonData(Context context);

    void setJsonData(String data);

    boolean getLoadComplete();

    void setLoadComplete(boolean isLoadComplete);
}
