// Stand-in for DBFlow 3's SQLCondition.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {

    /**
     * Appends this condition to sql with a ? for each value, and the values, in order, to args.
     */
    void appendConditionToQuery(StringBuilder sql, List<String> args);
}
