/*
 * Filter on a bus's location rows that can add a recency cutoff and exclude a given point. The
 * where-array is sized first and then filled using the same branch tests, so the counting checks
 * and the filling checks must stay in step.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.BusLocation_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

import java.util.Calendar;
import java.util.TimeZone;

import static com.dralaza.ourschoolbus.constants.Constants.UNDEFINED_GPS_VALUE;

public class LocationForBusSpecification implements ISqlSpecification {

    private int busId;
    /**
     * Left at 0 by the one-argument constructor, which turns off the time filter and, with it, the
     * coordinate conditions.
     */
    private long timeIntervalInMinutes;
    private double latitude = UNDEFINED_GPS_VALUE;
    private double longitude = UNDEFINED_GPS_VALUE;

    public LocationForBusSpecification(int busId) {
        this.busId = busId;
    }

    public LocationForBusSpecification(int busId, long timeIntervalInMinutes) {
        this.busId = busId;
        this.timeIntervalInMinutes = timeIntervalInMinutes;
    }

    public LocationForBusSpecification(int busId, long timeIntervalInMinutes, double lat, double lng) {
        this.busId = busId;
        this.timeIntervalInMinutes = timeIntervalInMinutes;
        this.latitude = lat;
        this.longitude = lng;

    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        int conditionsCount = 1;

        if (timeIntervalInMinutes > 0) {
            // Coordinates only count when a positive interval is set; with an interval of 0, a
            // supplied point is ignored.
            if (latitude != UNDEFINED_GPS_VALUE && longitude != UNDEFINED_GPS_VALUE) {
                conditionsCount = 4;
            } else {
                conditionsCount = 2;
            }
        }
        SQLCondition[] conditions = new SQLCondition[conditionsCount];
        conditions[0] = BusLocation_Table.busId.eq(busId);

        if (timeIntervalInMinutes > 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long gpsTime = calendar.getTimeInMillis();

            // Converts the interval from minutes to milliseconds in long arithmetic; for example,
            // 5 minutes gives 300000, so only rows with timeInMSeconds later than now minus 300000
            // pass.
            long requestMinimalTime = gpsTime - (60 * timeIntervalInMinutes * 1000);
            conditions[1] = BusLocation_Table.timeInMSeconds.greaterThan(requestMinimalTime);
            if (latitude != UNDEFINED_GPS_VALUE && longitude != UNDEFINED_GPS_VALUE) {
                conditions[2] = BusLocation_Table.lat.notEq(latitude);
                conditions[3] = BusLocation_Table.lng.notEq(longitude);
            }
        }

        return conditions;
    }
}
