/*
 * Filter that selects students whose beaconMajor is in a given set, built as one DBFlow IN
 * condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.Student_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

import java.util.ArrayList;
import java.util.Set;

public class StudentByUuidSqlSpecification implements ISqlSpecification {
    /**
     * Copies the set's values, so later changes to the caller's set do not alter this filter.
     */
    private ArrayList<Integer> beaconMajors = new ArrayList<>();


    public StudentByUuidSqlSpecification(Set<Integer> beaconMajors) {
        this.beaconMajors.addAll(beaconMajors);
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        SQLCondition[] conditions = new SQLCondition[1];
        // With an empty set, the one-element array holds null rather than a condition.
        if (!beaconMajors.isEmpty()) {
            // The first value seeds the IN list and and() appends each further value, in the set's
            // iteration order.
            Condition.In in = Condition.column(Student_Table.beaconMajor.getNameAlias()).in(beaconMajors.get(0));
            for (int i = 1; i < beaconMajors.size(); i++) {
                in.and(beaconMajors.get(i));
            }
            conditions[0] = in;
        }
        return conditions;
    }
}
