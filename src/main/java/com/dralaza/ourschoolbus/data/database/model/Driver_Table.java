/*
 * Holds one typed property per column of the `Driver` table, used by Driver_Adapter to key
 * ContentValues and by queries to name columns. getProperty maps a column name back to its
 * property, and PROPERTY_CONVERTER exposes that same lookup through BaseContentProvider's
 * PropertyConverter interface.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Driver_Table {
  /**
   * Resolves names through getProperty, so an unknown name throws here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String s) {
      return Driver_Table.getProperty(s);
    }
  };

  public static final IntProperty id = new IntProperty(Driver.class, "id");

  public static final IntProperty driverId = new IntProperty(Driver.class, "driverId");

  public static final Property<String> name = new Property<String>(Driver.class, "name");

  public static final Property<String> email = new Property<String>(Driver.class, "email");

  public static final Property<String> phone = new Property<String>(Driver.class, "phone");

  public static final Property<String> imageId = new Property<String>(Driver.class, "imageId");

  public static final IProperty[] getAllColumnProperties() {
    // The order matches the column order in the CREATE TABLE query, and a new array is built on
    // each call.
    return new IProperty[]{id,driverId,name,email,phone,imageId};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "driverId" and "`driverId`" both match the
    // `driverId` case. Names are case-sensitive, and anything else, such as "driverid", reaches
    // the default and throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`driverId`":
        return driverId;
      case "`name`":
        return name;
      case "`email`":
        return email;
      case "`phone`":
        return phone;
      case "`imageId`":
        return imageId;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
