// Stand-in for DBFlow 3's SQLite (only delete).
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static <T> From<T> delete(Class<T> table) {
        return new From<>("DELETE FROM ", table);
    }
}
