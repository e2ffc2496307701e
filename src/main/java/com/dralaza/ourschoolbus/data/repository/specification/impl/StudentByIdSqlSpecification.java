/*
 * Filter that selects the student row whose studentId equals the constructor value, as one DBFlow
 * equality condition.
 */
package com.dralaza.ourschoolbus.data.repository.specification.impl;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.dralaza.ourschoolbus.data.database.model.Student_Table;
import com.dralaza.ourschoolbus.data.repository.specification.ISqlSpecification;

public class StudentByIdSqlSpecification  implements ISqlSpecification{
  private int studentId;

    public StudentByIdSqlSpecification(int studentId) {
        this.studentId = studentId;
    }

    @Override
    public SQLCondition[] whereSqlConditions() {
        // The id is not checked; zero or a negative becomes a plain equality test.
        SQLCondition[] conditions = {
                Student_Table.studentId.eq(studentId)
        };
        return conditions;
    }
}
