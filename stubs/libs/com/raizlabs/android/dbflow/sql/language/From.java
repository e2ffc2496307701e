// Stand-in for DBFlow 3's From.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class From<T> {
    final String statement;
    final Class<T> table;

    From(String statementStart, Class<T> table) {
        this.statement = statementStart + FlowManager.getModelAdapter(table).getTableName();
        this.table = table;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    /**
     * The query to execute(). Its execute() runs at once on the caller's thread, not on a
     * background thread, so a read right after it sees the result.
     */
    public Where<T> async() {
        return where();
    }
}
