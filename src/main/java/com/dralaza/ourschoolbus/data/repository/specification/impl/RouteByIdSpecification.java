/*
 * Filter that selects the route row whose routeId equals the constructor value, as one DBFlow
 * equality condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.Route_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class RouteByIdSpecification implements ISqlSpecification {

    private int routeId;

    public RouteByIdSpecification(int routeId) {
        this.routeId = routeId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // Any int, including zero or a negative, becomes a plain equality test; no range is
        // checked.
        SQLCondition[] conditions = {
                Route_Table.routeId.eq(routeId)
        };
        return conditions;
    }
}
