// Stand-in for DBFlow 3's DoubleProperty.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class DoubleProperty extends BaseProperty {

    public DoubleProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition notEq(double value) {
        return Condition.column(getNameAlias()).operation("!=", value);
    }
}
