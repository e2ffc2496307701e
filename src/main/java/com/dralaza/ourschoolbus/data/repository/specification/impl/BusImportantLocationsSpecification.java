/*
 * Filter on the location rows of one bus that can also exclude a given point; the coordinate
 * conditions are added only when both latitude and longitude differ from UNDEFINED_GPS_VALUE.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.BusLocation_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

import static com.dralaza.ourschoolbus.constants.Constants.UNDEFINED_GPS_VALUE;

public class BusImportantLocationsSpecification implements ISqlSpecification {

    private int busId;
    /**
     * This default makes the one-argument constructor yield just the bus condition.
     */
    private double latitude = UNDEFINED_GPS_VALUE;
    private double longitude = UNDEFINED_GPS_VALUE;

    public BusImportantLocationsSpecification(int busId) {
        this.busId = busId;
    }

    public BusImportantLocationsSpecification(int busId, double lat, double lng) {
        this.busId = busId;
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        SQLCondition[] conditions = new SQLCondition[latitude != UNDEFINED_GPS_VALUE && longitude != UNDEFINED_GPS_VALUE ? 3 : 1];
        conditions[0] = BusLocation_Table.busId.eq(busId);

        if (latitude != UNDEFINED_GPS_VALUE && longitude != UNDEFINED_GPS_VALUE) {
            // Each coordinate gets its own notEq, so a row that matches only the latitude still
            // fails the latitude condition.
            conditions[1] = BusLocation_Table.lat.notEq(latitude);
            conditions[2] = BusLocation_Table.lng.notEq(longitude);
        }
        return conditions;
    }
}
