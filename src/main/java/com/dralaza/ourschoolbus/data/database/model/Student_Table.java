/*
 * Defines one typed property for each column of the `Student` table, used to build typed query
 * conditions and to turn column names into properties. getAllColumnProperties returns them in the
 * table's column order, with id first, which Student_Adapter relies on. getProperty and
 * PROPERTY_CONVERTER resolve a column name, quoted or bare, to its property and reject unknown
 * names.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Student_Table {
  /**
   * The converter lets a content provider turn a column name into a property by delegating to
   * getProperty, so it shares that method's quoting and its exception for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  /**
   * IntProperty is used for INTEGER columns, DoubleProperty for REAL columns and Property<String>
   * for TEXT columns. The type checks the values passed to comparisons such as id.eq(model.id).
   */
  public static final IntProperty id = new IntProperty(Student.class, "id");

  public static final IntProperty studentId = new IntProperty(Student.class, "studentId");

  public static final Property<String> name = new Property<>(Student.class, "name");

  public static final Property<String> email = new Property<>(Student.class, "email");

  public static final Property<String> phoneCode = new Property<>(Student.class, "phoneCode");

  public static final Property<String> phone = new Property<>(Student.class, "phone");

  public static final DoubleProperty latitude = new DoubleProperty(Student.class, "latitude");

  public static final DoubleProperty longitude = new DoubleProperty(Student.class, "longitude");

  public static final IntProperty routeId = new IntProperty(Student.class, "routeId");

  public static final Property<String> imageId = new Property<>(Student.class, "imageId");

  public static final IntProperty schoolId = new IntProperty(Student.class, "schoolId");

  public static final Property<String> schoolName = new Property<>(Student.class, "schoolName");

  public static final Property<String> address = new Property<>(Student.class, "address");

  public static final Property<String> nationalId = new Property<>(Student.class, "nationalId");

  /**
   * The field and column name keep this exact spelling. It must match the quoted key in
   * getProperty and the SQL strings in Student_Adapter.
   */
  public static final Property<String> beconUuid = new Property<>(Student.class, "beconUuid");

  public static final IntProperty beaconMajor = new IntProperty(Student.class, "beaconMajor");

  public static final IntProperty beaconMinor = new IntProperty(Student.class, "beaconMinor");

  public static final Property<String> excludedFrom = new Property<>(Student.class, "excludedFrom");

  public static final Property<String> excludedUntil = new Property<>(Student.class, "excludedUntil");

  public static final Property<String> driverName = new Property<>(Student.class, "driverName");

  public static final Property<String> driverPhone = new Property<>(Student.class, "driverPhone");

  public static final Property<String> busNumber = new Property<>(Student.class, "busNumber");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on every call, so a caller that changes its copy does not affect other
    // callers. The order matches the column order in the creation query.
    return new IProperty[]{id,studentId,name,email,phoneCode,phone,latitude,longitude,routeId,imageId,schoolId,schoolName,address,nationalId,beconUuid,beaconMajor,beaconMinor,excludedFrom,excludedUntil,driverName,driverPhone,busNumber};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "name" and "`name`" both reach the `name`
    // case. Every case label is written in its quoted form for this reason.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`studentId`": {
        return studentId;
      }
      case "`name`": {
        return name;
      }
      case "`email`": {
        return email;
      }
      case "`phoneCode`": {
        return phoneCode;
      }
      case "`phone`": {
        return phone;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`routeId`": {
        return routeId;
      }
      case "`imageId`": {
        return imageId;
      }
      case "`schoolId`": {
        return schoolId;
      }
      case "`schoolName`": {
        return schoolName;
      }
      case "`address`": {
        return address;
      }
      case "`nationalId`": {
        return nationalId;
      }
      case "`beconUuid`": {
        return beconUuid;
      }
      case "`beaconMajor`": {
        return beaconMajor;
      }
      case "`beaconMinor`": {
        return beaconMinor;
      }
      case "`excludedFrom`": {
        return excludedFrom;
      }
      case "`excludedUntil`": {
        return excludedUntil;
      }
      case "`driverName`": {
        return driverName;
      }
      case "`driverPhone`": {
        return driverPhone;
      }
      case "`busNumber`": {
          return busNumber;
      }
      // Matching is exact and case-sensitive. "Name", a misspelling, or a column of another table
      // falls through to this exception instead of returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
