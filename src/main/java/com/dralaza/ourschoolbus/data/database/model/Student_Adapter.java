/*
 * Maps Student objects to and from the `Student` SQLite table for DBFlow. Fields are written into
 * ContentValues or prepared-statement slots in a fixed column order, read back from a Cursor row
 * by row, and the table's create and insert SQL is returned as fixed strings. An insert leaves
 * `id` out so SQLite assigns it, and updateAutoIncrement then copies that value back into the
 * model. The full-row variants bind `id` first and hand the remaining columns to the insert
 * variants. For this reason the column lists in the SQL strings, the bind positions and the
 * property order in Student_Table must stay in step.
 */
package com.dralaza.ourschoolbus.data.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Student_Adapter extends ModelAdapter<Student> {
  /**
   * Constructor
   * @param holder The {@link DatabaseHolder} that contains 1 or more {@link DatabaseDefinition}s
   * @param databaseDefinition The container that houses this class.
   */
  public Student_Adapter(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    // Only the database definition is passed to the superclass; it ties this adapter to the
    // database it belongs to.
    super(databaseDefinition);
  }


  /**
   * @return The {@link Class} that respects to the Adapter.
   */
  @Override
  public final Class<Student> getModelClass() {
    return Student.class;
  }

  /**
   * @return The name of the main database table being modeled.
   */
  @Override
  public final String getTableName() {
    // The name is wrapped in backticks so it matches the quoted table name used in every SQL
    // string below.
    return "`Student`";
  }

  /**
   * Stores the autoincremented id assigned by the database in the model.
   */
  @Override
  public final void updateAutoIncrement(Student model, Number id) {
    // The id arrives as a Number and is narrowed with intValue(). A value beyond int range would
    // be truncated, because the model field is an int.
    model.id = id.intValue();
  }

  /**
   * @return The autoincrementing primary id for this {@link Student}.
   */
  @Override
  public final Number getAutoIncrementingId(Student model) {
    // The int field is boxed on return. A model that has not been inserted still holds 0, which
    // exists() treats as "no row".
    return model.id;
  }

  /**
   * @return The autoincrementing primary id's {@link com.raizlabs.android.dbflow.sql.language.property.IProperty} name.
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    // This must match the column declared INTEGER PRIMARY KEY AUTOINCREMENT in getCreationQuery.
    return "id";
  }

  /**
   * @return An array of {@link com.raizlabs.android.dbflow.sql.language.property.IProperty} for the columns in this adapter's table.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    // The array comes from Student_Table, so its order is the table's column order with id first.
    return Student_Table.getAllColumnProperties();
  }

  /**
   * Binds the {@link ContentValues} to the {@link Student}, without the autoincrement id.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Student model) {
    // Primitive fields (studentId, latitude, longitude, routeId, schoolId, beaconMajor,
    // beaconMinor) cannot be null and are put directly, so an unset one is stored as 0. Each
    // String field is checked and written as SQL NULL with putNull when absent. The id is left out
    // here, so an insert through these values lets SQLite choose it.
    values.put(Student_Table.studentId.getCursorKey(), model.studentId);

    if (model.name != null) {
      values.put(Student_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(Student_Table.name.getCursorKey());
    }

    if (model.email != null) {
      values.put(Student_Table.email.getCursorKey(), model.email);
    } else {
      values.putNull(Student_Table.email.getCursorKey());
    }

    if (model.phoneCode != null) {
      values.put(Student_Table.phoneCode.getCursorKey(), model.phoneCode);
    } else {
      values.putNull(Student_Table.phoneCode.getCursorKey());
    }

    if (model.phone != null) {
      values.put(Student_Table.phone.getCursorKey(), model.phone);
    } else {
      values.putNull(Student_Table.phone.getCursorKey());
    }

    // Doubles go into the REAL columns unchanged. The default 0.0 cannot be told apart from a real
    // coordinate of 0.
    values.put(Student_Table.latitude.getCursorKey(), model.latitude);
    values.put(Student_Table.longitude.getCursorKey(), model.longitude);
    values.put(Student_Table.routeId.getCursorKey(), model.routeId);
    if (model.imageId != null) {
      values.put(Student_Table.imageId.getCursorKey(), model.imageId);
    } else {
      values.putNull(Student_Table.imageId.getCursorKey());
    }

    values.put(Student_Table.schoolId.getCursorKey(), model.schoolId);
    if (model.schoolName != null) {
      values.put(Student_Table.schoolName.getCursorKey(), model.schoolName);
    } else {
      values.putNull(Student_Table.schoolName.getCursorKey());
    }

    if (model.address != null) {
      values.put(Student_Table.address.getCursorKey(), model.address);
    } else {
      values.putNull(Student_Table.address.getCursorKey());
    }

    if (model.nationalId != null) {
      values.put(Student_Table.nationalId.getCursorKey(), model.nationalId);
    } else {
      values.putNull(Student_Table.nationalId.getCursorKey());
    }

    if (model.beconUuid != null) {
      values.put(Student_Table.beconUuid.getCursorKey(), model.beconUuid);
    } else {
      values.putNull(Student_Table.beconUuid.getCursorKey());
    }

    // The beacon numbers are plain ints, so a missing beacon is stored as 0 rather than NULL.
    values.put(Student_Table.beaconMajor.getCursorKey(), model.beaconMajor);
    values.put(Student_Table.beaconMinor.getCursorKey(), model.beaconMinor);
    if (model.excludedFrom != null) {
      values.put(Student_Table.excludedFrom.getCursorKey(), model.excludedFrom);
    } else {
      values.putNull(Student_Table.excludedFrom.getCursorKey());
    }

    if (model.excludedUntil != null) {
      values.put(Student_Table.excludedUntil.getCursorKey(), model.excludedUntil);
    } else {
      values.putNull(Student_Table.excludedUntil.getCursorKey());
    }

    if (model.driverName != null) {
      values.put(Student_Table.driverName.getCursorKey(), model.driverName);
    } else {
      values.putNull(Student_Table.driverName.getCursorKey());
    }

    if (model.driverPhone != null) {
      values.put(Student_Table.driverPhone.getCursorKey(), model.driverPhone);
    } else {
      values.putNull(Student_Table.driverPhone.getCursorKey());
    }

    if (model.busNumber != null) {
      values.put(Student_Table.busNumber.getCursorKey(), model.busNumber);
    } else {
      values.putNull(Student_Table.busNumber.getCursorKey());
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, Student model) {
    // The id is added ahead of the other columns, giving a full-row set of values that includes
    // the row's identity. The rest is shared with bindToInsertValues, so each column is written in
    // one place only.
    values.put(Student_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Positions are 1-based and shifted by start. The insert query passes 0, so studentId lands at 1
   * and busNumber at 21. bindToStatement passes 1, so the same fields land at 2 to 22 after id at
   * 1. Each position must match the column order in the matching query string, or values land in
   * the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Student model, int start) {
    // skip the first id since its the autoincrement
    statement.bindLong(1 + start, model.studentId);
    if (model.name != null) {
      statement.bindString(2 + start, model.name);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.email != null) {
      statement.bindString(3 + start, model.email);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.phoneCode != null) {
      statement.bindString(4 + start, model.phoneCode);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.phone != null) {
      statement.bindString(5 + start, model.phone);
    } else {
      statement.bindNull(5 + start);
    }
    // bindDouble is used to match the REAL type of latitude and longitude.
    statement.bindDouble(6 + start, model.latitude);
    statement.bindDouble(7 + start, model.longitude);
    // The int routeId is widened to long for bindLong. Integer columns here all bind this way.
    statement.bindLong(8 + start, model.routeId);
    if (model.imageId != null) {
      statement.bindString(9 + start, model.imageId);
    } else {
      statement.bindNull(9 + start);
    }
    // schoolId is an int here, bound as INTEGER.
    statement.bindLong(10 + start, model.schoolId);
    if (model.schoolName != null) {
      statement.bindString(11 + start, model.schoolName);
    } else {
      statement.bindNull(11 + start);
    }
    if (model.address != null) {
      statement.bindString(12 + start, model.address);
    } else {
      statement.bindNull(12 + start);
    }
    if (model.nationalId != null) {
      statement.bindString(13 + start, model.nationalId);
    } else {
      statement.bindNull(13 + start);
    }
    if (model.beconUuid != null) {
      statement.bindString(14 + start, model.beconUuid);
    } else {
      statement.bindNull(14 + start);
    }
    // Like the ContentValues path, the beacon numbers are bound as longs with no null case.
    statement.bindLong(15 + start, model.beaconMajor);
    statement.bindLong(16 + start, model.beaconMinor);
    if (model.excludedFrom != null) {
      statement.bindString(17 + start, model.excludedFrom);
    } else {
      statement.bindNull(17 + start);
    }
    if (model.excludedUntil != null) {
      statement.bindString(18 + start, model.excludedUntil);
    } else {
      statement.bindNull(18 + start);
    }
    if (model.driverName != null) {
      statement.bindString(19 + start, model.driverName);
    } else {
      statement.bindNull(19 + start);
    }
    if (model.driverPhone != null) {
      statement.bindString(20 + start, model.driverPhone);
    } else {
      statement.bindNull(20 + start);
    }
    // busNumber is the last slot, at 21 + start. A new column added after it would need the next
    // position and an entry in both query strings.
    if (model.busNumber != null) {
      statement.bindString(21 + start, model.busNumber);
    } else {
      statement.bindNull(21 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Student model) {
    // The id takes placeholder 1, matching the first column of getCompiledStatementQuery. The
    // offset of 1 then moves every other field one slot to the right.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The id column is left out so SQLite's AUTOINCREMENT assigns it. This query is paired with
    // bindToInsertStatement at start 0.
    return "INSERT INTO `Student`(`studentId`,`name`,`email`,`phoneCode`,`phone`,`latitude`,`longitude`,`routeId`,`imageId`,`schoolId`,`schoolName`,`address`,`nationalId`,`beconUuid`,`beaconMajor`,`beaconMinor`,`excludedFrom`,`excludedUntil`,`driverName`,`driverPhone`,`busNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is the same insert but with id listed first, paired with bindToStatement, which fills
    // placeholder 1 with model.id.
    return "INSERT INTO `Student`(`id`,`studentId`,`name`,`email`,`phoneCode`,`phone`,`latitude`,`longitude`,`routeId`,`imageId`,`schoolId`,`schoolName`,`address`,`nationalId`,`beconUuid`,`beaconMajor`,`beaconMinor`,`excludedFrom`,`excludedUntil`,`driverName`,`driverPhone`,`busNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // studentId is UNIQUE ON CONFLICT REPLACE. Inserting a row whose studentId already exists
    // deletes the old row and inserts the new one, which gets a fresh id. For example, if the row
    // with id 3 holds studentId 42, inserting studentId 42 again leaves one row for 42, with a new
    // id greater than 3. AUTOINCREMENT keeps ids from being reused.
    return "CREATE TABLE IF NOT EXISTS `Student`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`studentId` INTEGER UNIQUE ON CONFLICT REPLACE,`name` TEXT,`email` TEXT,`phoneCode` TEXT,`phone` TEXT,`latitude` REAL,`longitude` REAL,`routeId` INTEGER,`imageId` TEXT,`schoolId` INTEGER,`schoolName` TEXT,`address` TEXT,`nationalId` TEXT,`beconUuid` TEXT,`beaconMajor` INTEGER,`beaconMinor` INTEGER,`excludedFrom` TEXT,`excludedUntil` TEXT,`driverName` TEXT,`driverPhone` TEXT,`busNumber` TEXT);";
  }

  /**
   * Loads the fields of the {@link Student} from the current row of the {@link Cursor}.
   * Missing or null columns get the field's default value.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, Student model) {
    // getColumnIndex returns -1 when the cursor does not contain the column, such as a query that
    // selects only some columns. Both a missing column and a NULL value reset the field to 0 or
    // null. A partial cursor therefore overwrites the model's other fields instead of keeping
    // them.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }

    // studentId falls back to 0 on NULL, even though the column is not declared NOT NULL.
    int index_studentId = cursor.getColumnIndex("studentId");
    if(index_studentId != -1 && !cursor.isNull(index_studentId)) {
      model.studentId = cursor.getInt(index_studentId);
    } else {
      model.studentId = 0;
    }

    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }

    int index_email = cursor.getColumnIndex("email");
    if(index_email != -1 && !cursor.isNull(index_email)) {
      model.email = cursor.getString(index_email);
    } else {
      model.email = null;
    }

    int index_phoneCode = cursor.getColumnIndex("phoneCode");
    if(index_phoneCode != -1 && !cursor.isNull(index_phoneCode)) {
      model.phoneCode = cursor.getString(index_phoneCode);
    } else {
      model.phoneCode = null;
    }

    int index_phone = cursor.getColumnIndex("phone");
    if(index_phone != -1 && !cursor.isNull(index_phone)) {
      model.phone = cursor.getString(index_phone);
    } else {
      model.phone = null;
    }

    // getDouble reads the REAL value. A NULL or missing latitude becomes 0.0, the same as the
    // default written on insert.
    int index_latitude = cursor.getColumnIndex("latitude");
    if(index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getDouble(index_latitude);
    } else {
      model.latitude = 0;
    }

    int index_longitude = cursor.getColumnIndex("longitude");
    if(index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getDouble(index_longitude);
    } else {
      model.longitude = 0;
    }

    int index_routeId = cursor.getColumnIndex("routeId");
    if(index_routeId != -1 && !cursor.isNull(index_routeId)) {
      model.routeId = cursor.getInt(index_routeId);
    } else {
      model.routeId = 0;
    }

    int index_imageId = cursor.getColumnIndex("imageId");
    if(index_imageId != -1 && !cursor.isNull(index_imageId)) {
      model.imageId = cursor.getString(index_imageId);
    } else {
      model.imageId = null;
    }

    int index_schoolId = cursor.getColumnIndex("schoolId");
    if(index_schoolId != -1 && !cursor.isNull(index_schoolId)) {
      model.schoolId = cursor.getInt(index_schoolId);
    } else {
      model.schoolId = 0;
    }

    int index_schoolName = cursor.getColumnIndex("schoolName");
    if(index_schoolName != -1 && !cursor.isNull(index_schoolName)) {
      model.schoolName = cursor.getString(index_schoolName);
    } else {
      model.schoolName = null;
    }

    int index_address = cursor.getColumnIndex("address");
    if(index_address != -1 && !cursor.isNull(index_address)) {
      model.address = cursor.getString(index_address);
    } else {
      model.address = null;
    }

    int index_nationalId = cursor.getColumnIndex("nationalId");
    if(index_nationalId != -1 && !cursor.isNull(index_nationalId)) {
      model.nationalId = cursor.getString(index_nationalId);
    } else {
      model.nationalId = null;
    }

    int index_beconUuid = cursor.getColumnIndex("beconUuid");
    if(index_beconUuid != -1 && !cursor.isNull(index_beconUuid)) {
      model.beconUuid = cursor.getString(index_beconUuid);
    } else {
      model.beconUuid = null;
    }

    // beaconMajor and beaconMinor are read with getInt, matching the int fields bound as longs on
    // write.
    int index_beaconMajor = cursor.getColumnIndex("beaconMajor");
    if(index_beaconMajor != -1 && !cursor.isNull(index_beaconMajor)) {
      model.beaconMajor = cursor.getInt(index_beaconMajor);
    } else {
      model.beaconMajor = 0;
    }

    int index_beaconMinor = cursor.getColumnIndex("beaconMinor");
    if(index_beaconMinor != -1 && !cursor.isNull(index_beaconMinor)) {
      model.beaconMinor = cursor.getInt(index_beaconMinor);
    } else {
      model.beaconMinor = 0;
    }

    int index_excludedFrom = cursor.getColumnIndex("excludedFrom");
    if(index_excludedFrom != -1 && !cursor.isNull(index_excludedFrom)) {
      model.excludedFrom = cursor.getString(index_excludedFrom);
    } else {
      model.excludedFrom = null;
    }

    int index_excludedUntil = cursor.getColumnIndex("excludedUntil");
    if(index_excludedUntil != -1 && !cursor.isNull(index_excludedUntil)) {
      model.excludedUntil = cursor.getString(index_excludedUntil);
    } else {
      model.excludedUntil = null;
    }

    int index_driverName = cursor.getColumnIndex("driverName");
    if(index_driverName != -1 && !cursor.isNull(index_driverName)) {
      model.driverName = cursor.getString(index_driverName);
    } else {
      model.driverName = null;
    }

    int index_driverPhone = cursor.getColumnIndex("driverPhone");
    if(index_driverPhone != -1 && !cursor.isNull(index_driverPhone)) {
      model.driverPhone = cursor.getString(index_driverPhone);
    } else {
      model.driverPhone = null;
    }

    // This is the last column read. Each column is looked up by name rather than position, so the
    // cursor's column order does not matter.
    int index_busNumber = cursor.getColumnIndex("busNumber");
    if(index_busNumber != -1 && !cursor.isNull(index_busNumber)) {
      model.busNumber = cursor.getString(index_busNumber);
    } else {
      model.busNumber = null;
    }
  }

  /**
   * A model whose id is 0 or negative is reported as absent without a query. Otherwise the rows
   * matching the primary clause are counted. For example, id 5 runs SELECT COUNT(*) FROM `Student`
   * WHERE `id`=5 and returns true if the count is above 0.
   */
  @Override
  public final boolean exists(Student model, DatabaseWrapper wrapper) {
    return model.id > 0
    && new Select(Method.count()).from(Student.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * @return The {@link ConditionGroup} of the primary keys associated with this {@link Student}, using the <b>AND</b> joiner.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(Student model) {
    // Only id is the primary key. studentId is unique but is not part of this clause, so lookups
    // and updates key on the local row id.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(Student_Table.id.eq(model.id));
    return clause;
  }

  /**
   * @return A new instance of this table's model class.
   */
  @Override
  public final Student newInstance() {
    // This requires Student to have an accessible no-argument constructor.
    return new Student();
  }

  /**
   * @return Retrieves a {@link com.raizlabs.android.dbflow.sql.language.property.Property} given a string name of the column.
   */
  @Override
  public final BaseProperty getProperty(String columnName) {
    // Lookup is delegated to Student_Table, which throws IllegalArgumentException for a name that
    // is not a column of this table.
    return Student_Table.getProperty(columnName);
  }

}
