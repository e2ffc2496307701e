/*
 * Holds one typed property per `Route` column, used by Route_Adapter as ContentValues keys and by
 * queries to name columns. getProperty turns a column name back into its property, and
 * PROPERTY_CONVERTER offers that lookup through BaseContentProvider's PropertyConverter interface.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Route_Table {
  /**
   * Forwards to getProperty, so it throws for names that are not `Route` columns.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String s) {
      return Route_Table.getProperty(s);
    }
  };

  public static final IntProperty id = new IntProperty(Route.class, "id");

  public static final IntProperty routeId = new IntProperty(Route.class, "routeId");

  public static final IntProperty busId = new IntProperty(Route.class, "busId");

  public static final Property<String> jsonData = new Property<String>(Route.class, "jsonData");

  public static final Property<String> status = new Property<String>(Route.class, "status");

  public static final Property<String> routeStartDate = new Property<String>(Route.class, "routeStartDate");

  public static final IProperty[] getAllColumnProperties() {
    // Same order as the CREATE TABLE columns in Route_Adapter; a fresh array is returned on each
    // call.
    return new IProperty[]{id,routeId,busId,jsonData,status,routeStartDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so "busId" and "`busId`" both select busId. The
    // match is case-sensitive, and any other string, for example "busid", hits the default and
    // throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`routeId`":
        return routeId;
      case "`busId`":
        return busId;
      case "`jsonData`":
        return jsonData;
      case "`status`":
        return status;
      case "`routeStartDate`":
        return routeStartDate;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
