/*
 * Filter on location rows by time window and by bus, with each part optional. A bound or a bus id
 * counts as set only when it is positive, and the array is sized from the same tests used to fill
 * it.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.BusLocation_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class LocationsBetweenInterval implements ISqlSpecification {

    private long msTimeStart;
    private long msTimeEnd;
    /**
     * Stays 0 with the two-argument constructor, which leaves out the bus condition.
     */
    private int busId;


    public LocationsBetweenInterval(long startTimeMs, long endTimeMs) {
        this.msTimeStart = startTimeMs;
        this.msTimeEnd = endTimeMs;
    }

    public LocationsBetweenInterval(long startTimeMs, long endTimeMs, int busId) {
        this.msTimeStart = startTimeMs;
        this.msTimeEnd = endTimeMs;
        this.busId = busId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        int conditionsCount = 0;

        // For example, start 1000, end 0 and bus 7 give a count of 1 plus 1 = 2, holding the
        // start-only condition and the bus condition; all three at zero give an empty array.
        if (msTimeStart > 0 && msTimeEnd > 0) {
            conditionsCount = 2;
        } else if (msTimeStart > 0 || msTimeEnd > 0) {
            conditionsCount = 1;
        }
        if (busId > 0) {
            conditionsCount += 1;
        }
        SQLCondition[] conditions = new SQLCondition[conditionsCount];

        if (msTimeStart > 0 && msTimeEnd > 0) {
            conditions[0] = BusLocation_Table.timeInMSeconds.greaterThanOrEq(msTimeStart);
            conditions[1] = BusLocation_Table.timeInMSeconds.lessThanOrEq(msTimeEnd);
            if (busId > 0) {
                conditions[2] = BusLocation_Table.busId.eq(busId);
            }
        } else if (msTimeStart > 0 || msTimeEnd > 0) {
            // When only one bound is set, the positive one picks the condition: a start gives an
            // inclusive lower bound, otherwise the end gives an inclusive upper bound.
            conditions[0] = msTimeStart > 0 ?
                    BusLocation_Table.timeInMSeconds.greaterThanOrEq(msTimeStart) :
                    BusLocation_Table.timeInMSeconds.lessThanOrEq(msTimeEnd);
            if (busId > 0) {
                conditions[1] = BusLocation_Table.busId.eq(busId);
            }
        } else if (busId > 0) {
            conditions[0] = BusLocation_Table.busId.eq(busId);
        }
        return conditions;
    }
}
