/*
 * Holds one typed DBFlow property per BusTable column, with a name lookup shared by the adapter
 * and the PROPERTY_CONVERTER callback. Integer columns use IntProperty; the three text columns use
 * the generic Property<String>.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class BusTable_Table {
  /**
   * {@link BaseContentProvider.PropertyConverter} that converts automatically from String to a {@link BaseProperty}.
   * values within a {@link QueryBuilder}.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    // Converts a name through getProperty, taking on its quoting and its exception on unknown
    // names.
    @Override
    public IProperty fromName(String iName) {
      return getProperty(iName);
    }
  };

  public static final IntProperty id = new IntProperty(BusTable.class, "id");

  /**
   * busId is the column made unique in the adapter's creation query, separate from the
   * auto-increment id.
   */
  public static final IntProperty busId = new IntProperty(BusTable.class, "busId");

  public static final Property<String> title = new Property<String>(BusTable.class, "title");

  public static final Property<String> number = new Property<String>(BusTable.class, "number");

  public static final IntProperty driverId = new IntProperty(BusTable.class, "driverId");

  public static final IntProperty routeId = new IntProperty(BusTable.class, "routeId");

  public static final IntProperty schoolId = new IntProperty(BusTable.class, "schoolId");

  public static final Property<String> busTrackerId = new Property<String>(BusTable.class, "busTrackerId");

  public static final IntProperty busTrackerMode = new IntProperty(BusTable.class, "busTrackerMode");

  public static final IProperty[] getAllColumnProperties() {
    // Built afresh on each call, in creation-query order: id first, busTrackerMode last.
    return new IProperty[]{id,busId,title,number,driverId,routeId,schoolId,busTrackerId,busTrackerMode};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets driverId and `driverId` both reach the driverId case; any other spelling,
    // such as DriverId, hits the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`busId`": {
        return busId;
      }
      case "`title`": {
        return title;
      }
      case "`number`": {
        return number;
      }
      case "`driverId`": {
        return driverId;
      }
      case "`routeId`": {
        return routeId;
      }
      case "`schoolId`": {
        return schoolId;
      }
      case "`busTrackerId`": {
        return busTrackerId;
      }
      case "`busTrackerMode`": {
        return busTrackerMode;
      }
      default:
        // Thrown for any name not listed above, including a column of another table, so callers
        // never receive null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");

    }
  }
}
