// Stand-in for DBFlow 3's Delete (only the static table()).
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    /**
     * Deletes the rows that match all the conditions at once; no conditions deletes every row.
     */
    public static <T> void table(Class<T> table, SQLCondition... conditions) {
        SQLite.delete(table).where(conditions).execute();
    }
}
