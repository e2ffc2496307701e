/*
 * Holds one typed column descriptor for each column of the User table, used to build conditions
 * such as User_Table.id.eq(...) and to find a column by name. getAllColumnProperties lists the
 * descriptors in table order with id first, and User_Adapter returns that list as its columns.
 * getProperty turns a column name into its descriptor, and PROPERTY_CONVERTER offers the same
 * lookup to the content-provider layer.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class User_Table {
  public static final IntProperty userId = new IntProperty(User.class, "userId");

  public static final Property<String> email = new Property<>(User.class, "email");

  public static final Property<String> name = new Property<>(User.class, "name");

  public static final Property<String> phoneCode = new Property<>(User.class, "phoneCode");

  public static final Property<String> phone = new Property<>(User.class, "phone");

  public static final Property<String> address = new Property<>(User.class, "address");

  public static final Property<String> schoolId = new Property<>(User.class, "schoolId");

  public static final Property<String> imageId = new Property<>(User.class, "imageId");

  public static final Property<String> authToken = new Property<>(User.class, "authToken");

  public static final DoubleProperty lat = new DoubleProperty(User.class, "lat");

  public static final DoubleProperty lng = new DoubleProperty(User.class, "lng");

  public static final Property<String> userRole = new Property<>(User.class, "userRole");

  public static final Property<String> gcmToken = new Property<>(User.class, "gcmToken");

  public static final DoubleProperty notifyDistance = new DoubleProperty(User.class, "notifyDistance");

  /**
   * Declared last but placed first in getAllColumnProperties, matching its position in the CREATE
   * TABLE statement.
   */
  public static final IntProperty id = new IntProperty(User.class, "id");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call. The order follows the table definition: id, then the
    // fourteen columns in the order used by the INSERT queries.
    return new IProperty[]{id,userId,email,name,phoneCode,phone,address,schoolId,imageId,authToken,lat,lng,userRole,gcmToken,notifyDistance};
  }

  /**
   * Adapts getProperty to the callback form BaseContentProvider uses to turn a column name into a
   * property.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }        
  };

  public static BaseProperty getProperty(String columnName) {
    // Adds backticks when they are missing, so "email" and "`email`" both reach the "`email`"
    // case. Every case label is therefore written in quoted form.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`userId`": {
        return userId;
      }
      case "`email`": {
        return email;
      }
      case "`name`": {
        return name;
      }
      case "`phoneCode`": {
        return phoneCode;
      }
      case "`phone`": {
        return phone;
      }
      case "`address`": {
        return address;
      }
      case "`schoolId`": {
        return schoolId;
      }
      case "`imageId`": {
        return imageId;
      }
      case "`authToken`": {
        return authToken;
      }
      case "`lat`": {
        return lat;
      }
      case "`lng`": {
        return lng;
      }
      case "`userRole`": {
        return userRole;
      }
      case "`gcmToken`": {
        return gcmToken;
      }
      case "`notifyDistance`": {
        return notifyDistance;
      }
      case "`id`": {
        return id;
      }
      default: {
        // An unknown name throws instead of returning null, so a column name from another table
        // fails at once.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
