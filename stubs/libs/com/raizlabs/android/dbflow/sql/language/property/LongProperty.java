// Stand-in for DBFlow 3's LongProperty.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class LongProperty extends BaseProperty {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition greaterThan(long value) {
        return Condition.column(getNameAlias()).operation(">", value);
    }

    public Condition greaterThanOrEq(long value) {
        return Condition.column(getNameAlias()).operation(">=", value);
    }

    public Condition lessThanOrEq(long value) {
        return Condition.column(getNameAlias()).operation("<=", value);
    }
}
