/*
 * Declares one typed property per column of `SchoolsTable` for building DBFlow queries, and
 * resolves a column name to its property. PROPERTY_CONVERTER sends content-provider name lookups
 * through the same getProperty method.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class SchoolsTable_Table {
  /**
   * Use this in {@link BaseContentProvider} rather than the raw system id
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return SchoolsTable_Table.getProperty(columnName);
    }
  };

  public static final IntProperty id = new IntProperty(SchoolsTable.class, "id");

  public static final IntProperty schoolId = new IntProperty(SchoolsTable.class, "schoolId");

  public static final Property<String> title = new Property<String>(SchoolsTable.class, "title");

  public static final Property<String> imageUrl = new Property<String>(SchoolsTable.class, "imageUrl");

  public static final Property<String> lat = new Property<String>(SchoolsTable.class, "lat");

  public static final Property<String> lng = new Property<String>(SchoolsTable.class, "lng");

  public static final Property<String> address = new Property<String>(SchoolsTable.class, "address");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, in the same column order as the create and compiled
    // insert queries.
    return new IProperty[]{id,schoolId,title,imageUrl,lat,lng,address};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is brought to the backtick-quoted form the cases use, so "title" and "`title`" both
    // resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`schoolId`": {
        return schoolId;
      }
      case "`title`": {
        return title;
      }
      case "`imageUrl`": {
        return imageUrl;
      }
      case "`lat`": {
        return lat;
      }
      case "`lng`": {
        return lng;
      }
      case "`address`": {
        return address;
      }
      default: {
        // Any other name, such as a column of a different table, throws instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
