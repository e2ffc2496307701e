/*
 * Contract for query filters that express their criteria as DBFlow SQL where-conditions.
 */
package com.dralaza.ourschoolbus.data.repository.specification;

import com.raizlabs.android.dbflow.sql.language.SQLCondition;

public interface ISqlSpecification extends ISpecification {
    SQLCondition[] whereSqlConditions();
}
