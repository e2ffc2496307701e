// Stand-in for DBFlow 3's Select.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;

    /**
     * No properties selects every column (*).
     */
    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            sql.append(i > 0 ? ", " : "").append(properties[i].getQuery());
        }
        return new From<>(sql.append(properties.length == 0 ? "* FROM " : " FROM ").toString(), table);
    }
}
