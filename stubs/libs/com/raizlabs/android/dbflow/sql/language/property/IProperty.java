// Stand-in for DBFlow 3's IProperty.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /**
     * The text for this property in a query, e.g. "`busId`" or "COUNT(*)".
     */
    String getQuery();
}
