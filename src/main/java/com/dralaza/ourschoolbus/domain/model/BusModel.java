/*
 * Holds a bus's identifiers and settings as a serializable Lombok bean; undefinedInstance builds a
 * placeholder marked by the sentinel id.
 */
package com.dralaza.ourschoolbus.domain.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of a bus including all its data
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BusModel implements Serializable{

    public static int BUS_UNDEFINED_ID = -1;
    private int id;
    private String title;
    private String number;
    private int driverId;
    private int routeId;
    private int schoolId;
    private String busTrackerId;
    private int busTrackerMode;

    /**
     * Only the id is set; every other field keeps its default of 0 or null.
     */
    public static BusModel undefinedInstance(){
        BusModel bus = new BusModel();
        bus.setId(BUS_UNDEFINED_ID);
        return bus;
    }

}
