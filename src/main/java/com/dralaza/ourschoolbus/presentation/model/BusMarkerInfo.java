package com.dralaza.ourschoolbus.presentation.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Model to display custom info on marker which represent bus
 */

@Data
@AllArgsConstructor
public class BusMarkerInfo implements IMarkerInfo {

    private String childrenNames;

    private int busId;

    /**
     * Marks this info as belonging to a bus marker, so callers can choose its display.
     */
    @Override
    public InfoType getInfoType() {
        return InfoType.InfoTypeBus;
    }

}
