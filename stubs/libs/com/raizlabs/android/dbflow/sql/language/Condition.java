// Stand-in for DBFlow 3's Condition.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * column operation value, e.g. `busId`=? with 5 as its argument.
 */
public class Condition implements SQLCondition {
    private final NameAlias column;
    private String operation;
    private Object value;

    private Condition(NameAlias column) {
        this.column = column;
    }

    public static Condition column(NameAlias column) {
        return new Condition(column);
    }

    /**
     * Sets the comparison, e.g. operation("=", 5); used by the typed properties.
     */
    public Condition operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    public In in(Object firstArgument, Object... arguments) {
        return new In(column, firstArgument, arguments);
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<String> args) {
        // Unlike DBFlow, which writes the value into the SQL text, this puts a ? there and adds
        // the value to args as a string, so a null value is bound as the text "null".
        sql.append(column.getQuery()).append(operation).append('?');
        args.add(String.valueOf(value));
    }

    /**
     * column IN (?,?,...).
     */
    public static class In implements SQLCondition {
        private final NameAlias column;
        private final List<Object> values = new ArrayList<>();

        private In(NameAlias column, Object firstArgument, Object... arguments) {
            this.column = column;
            values.add(firstArgument);
            Collections.addAll(values, arguments);
        }

        public In and(Object argument) {
            values.add(argument);
            return this;
        }

        @Override
        public void appendConditionToQuery(StringBuilder sql, List<String> args) {
            sql.append(column.getQuery()).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i > 0 ? ",?" : "?");
                args.add(String.valueOf(values.get(i)));
            }
            sql.append(')');
        }
    }
}
