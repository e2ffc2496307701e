/*
 * Filter that selects the schools table row whose schoolId equals the constructor value, as one
 * DBFlow equality condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.SchoolsTable_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class SchoolByidSqlSpecification implements ISqlSpecification {

    private int schoolId;

    public SchoolByidSqlSpecification(int schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // A new one-element array is built on every call, so a caller that changes it does not
        // affect later results.
        SQLCondition[] conditions = {
                SchoolsTable_Table.schoolId.eq(schoolId)
        };
        return conditions;
    }
}
