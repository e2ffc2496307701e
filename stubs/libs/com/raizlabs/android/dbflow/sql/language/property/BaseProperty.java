// Stand-in for DBFlow 3's BaseProperty.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public abstract class BaseProperty implements IProperty {
    private final NameAlias nameAlias;

    protected BaseProperty(Class<?> table, String columnName) {
        this.nameAlias = new NameAlias(columnName);
    }

    public NameAlias getNameAlias() {
        return nameAlias;
    }

    /**
     * The back-quoted column name, used as the ContentValues key.
     */
    public String getCursorKey() {
        return nameAlias.getQuery();
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }
}
