/*
 * Filter that selects the user row whose userId equals the constructor value, as one DBFlow
 * equality condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.User_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class UserByIdSqlSpecification implements ISqlSpecification {

    private int userId;

    public UserByIdSqlSpecification(int userId) {
        this.userId = userId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // A new one-element array is built per call, so changing one result leaves later ones
        // unaffected.
        SQLCondition[] conditions = {
                User_Table.userId.eq(userId)
        };
        return conditions;
    }
}
