/*
 * Carries the stations of one group between screens as one serializable object, so every
 * MultistationItem in it must be serializable too.
 */
package com.mirabex.tunekast3.utils;

import com.mirabex.tunekast3.models.MultistationItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stations of one genre or city, handed to SelectStationActivity.
 */
public class SelectMultistationParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so getItems returns null only after setItems(null); setItems keeps
     * the given list itself, not a copy.
     */
    private ArrayList<MultistationItem> items = new ArrayList<>();

    public ArrayList<MultistationItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MultistationItem> items) {
        this.items = items;
    }
}
