/*
 * Holds one typed DBFlow property per BusLocation column for building queries, plus a
 * name-to-property lookup used by the adapter and by the PROPERTY_CONVERTER callback.
 * getAllColumnProperties keeps the column order of the table's creation query.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;

public final class BusLocation_Table {
  /**
   * {@link BaseContentProvider.PropertyConverter} that converts automatically from String to a {@link BaseProperty}.
   * values within a {@link QueryBuilder}.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    // Resolves names through getProperty, so it accepts plain or backticked names and throws for
    // any name this table lacks.
    @Override
    public IProperty fromName(String iName) {
      return getProperty(iName);
    }
  };

  public static final IntProperty id = new IntProperty(BusLocation.class, "id");

  public static final IntProperty busId = new IntProperty(BusLocation.class, "busId");

  public static final IntProperty routeId = new IntProperty(BusLocation.class, "routeId");

  public static final DoubleProperty lat = new DoubleProperty(BusLocation.class, "lat");

  public static final DoubleProperty lng = new DoubleProperty(BusLocation.class, "lng");

  public static final DoubleProperty latOnRoute = new DoubleProperty(BusLocation.class, "latOnRoute");

  public static final DoubleProperty lngOnRoute = new DoubleProperty(BusLocation.class, "lngOnRoute");

  /**
   * LongProperty matches the long field and the getLong read in the adapter.
   */
  public static final LongProperty timeInMSeconds = new LongProperty(BusLocation.class, "timeInMSeconds");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on every call, so a caller changing it does not affect later calls.
    return new IProperty[]{id,busId,routeId,lat,lng,latOnRoute,lngOnRoute,timeInMSeconds};
  }

  public static BaseProperty getProperty(String columnName) {
    // Normalizes to the backticked form, so busId and `busId` both reach the busId case; the match
    // is exact and case-sensitive, so BUSID falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`busId`": {
        return busId;
      }
      case "`routeId`": {
        return routeId;
      }
      case "`lat`": {
        return lat;
      }
      case "`lng`": {
        return lng;
      }
      case "`latOnRoute`": {
        return latOnRoute;
      }
      case "`lngOnRoute`": {
        return lngOnRoute;
      }
      case "`timeInMSeconds`": {
        return timeInMSeconds;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");

    }
  }
}
