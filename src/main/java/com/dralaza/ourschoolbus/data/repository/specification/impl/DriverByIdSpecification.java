/*
 * Filter that selects the driver row whose driverId equals the constructor value, as a one-element
 * DBFlow condition array.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.Driver_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class DriverByIdSpecification implements ISqlSpecification {

    private int driverId;

    public DriverByIdSpecification(int driverId) {
        this.driverId = driverId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // A new array is built on every call, so changes to one result do not affect later calls.
        SQLCondition[] conditions = {
                Driver_Table.driverId.eq(driverId)
        };
        return conditions;
    }

}
