/*
 * Filter that selects the bus table row whose busId equals the value given at construction, as one
 * DBFlow equality condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.BusTable_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class BusByidSqlSpecification implements ISqlSpecification {

    private int busId;

    public BusByidSqlSpecification(int busId) {
        this.busId = busId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // Always one element; any int, including zero, becomes a plain equality test.
        SQLCondition[] conditions = {
                BusTable_Table.busId.eq(busId)
        };
        return conditions;
    }
}
