/*
 * Maps any JSON object to a new default CarouselCellMaster; none of its keys are read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CarouselCellMaster;

import org.json.JSONObject;

public class CarouselCellMasterParser extends JsonParser<CarouselCellMaster> {

    @Override
    protected CarouselCellMaster parse(JSONObject json) {
        return new CarouselCellMaster();
    }
}
