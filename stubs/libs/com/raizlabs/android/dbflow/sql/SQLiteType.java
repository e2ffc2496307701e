// Stand-in for DBFlow 3's SQLiteType.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT
}
