// Stand-in for DBFlow 3's QueryBuilder (only quoteIfNeeded is used).
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * Back-quotes a name unless it already is: "busId" and "`busId`" both give "`busId`".
     */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
