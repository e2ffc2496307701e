// Stand-in for DBFlow 3's Where.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final ConditionGroup conditionGroup = ConditionGroup.clause();
    private String orderBy = "";
    private int limit;

    /**
     * Null conditions are skipped; with none left the query has no WHERE.
     */
    Where(From<T> from, SQLCondition... conditions) {
        this.from = from;
        for (SQLCondition condition : conditions) {
            if (condition != null) {
                conditionGroup.and(condition);
            }
        }
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy = " ORDER BY " + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    private String getQuery(List<String> args) {
        StringBuilder sql = new StringBuilder(from.statement);
        if (!conditionGroup.isEmpty()) {
            conditionGroup.appendConditions(sql.append(" WHERE "), args);
        }
        sql.append(orderBy);
        if (limit > 0) {
            // Unlike DBFlow, which writes the number into the SQL text, this binds the limit as a
            // string argument, and a limit of 0 or less adds no LIMIT at all.
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit));
        }
        return sql.toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(from.table).getWritableDatabase();
    }

    /**
     * Every matching row; an empty list, never null, when none matches.
     */
    public List<T> queryList() {
        List<String> args = new ArrayList<>();
        String sql = getQuery(args);
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> list = new ArrayList<>();
        Cursor cursor = database().rawQuery(sql, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first matching row in the query's order, or null.
     */
    public T querySingle() {
        List<T> list = limit(1).queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * For a SELECT COUNT(*): the count.
     */
    public long count(DatabaseWrapper wrapper) {
        DatabaseStatement statement = compile(wrapper);
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Runs a DELETE (or other statement without result) on the caller's thread.
     */
    public void execute() {
        DatabaseStatement statement = compile(database());
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private DatabaseStatement compile(DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(args));
        for (int i = 0; i < args.size(); i++) {
            statement.bindString(i + 1, args.get(i));
        }
        return statement;
    }
}
