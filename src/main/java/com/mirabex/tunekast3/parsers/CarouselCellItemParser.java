/*
 * Turns any JSON object into a fresh default CarouselCellItem without reading any keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CarouselCellItem;

import org.json.JSONObject;

public class CarouselCellItemParser extends JsonParser<CarouselCellItem> {

    @Override
    protected CarouselCellItem parse(JSONObject json) {
        return new CarouselCellItem();
    }
}
