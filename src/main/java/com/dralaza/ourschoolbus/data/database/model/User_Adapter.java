/*
 * Maps the User model to and from a SQLite table named User for the DBFlow ORM, supplying the SQL
 * text, the value bindings and the row reader that the ModelAdapter base class calls. Writes take
 * one of two paths. The ContentValues path runs bindToContentValues, which adds id and then calls
 * bindToInsertValues. The prepared-statement path runs bindToStatement, which binds id at position
 * 1 and then calls bindToInsertStatement with an offset of 1. Column descriptors and name lookup
 * come from User_Table, and the column order in both INSERT queries must match the bind positions.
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

public final class User_Adapter extends ModelAdapter<User> {

  /**
   * Creates an instance of {@link ModelAdapter}
   *
   * @param databaseDefinition The {@link DatabaseDefinition} that this class is associated with.
   */
  public User_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super( databaseDefinition);

  }

  @Override
  public final Class<User> getModelClass() {
    return User.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted, matching the quoting in the SQL strings below and in the names
    // User_Table.getProperty accepts.
    return "`User`";
  }

  @Override
  public final void updateAutoIncrement(User model, Number id) {
    // Receives the row id SQLite assigned after an insert. intValue narrows it to an int, so a
    // value beyond the int range would not keep its number.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(User model) {
    // A value of 0 or below is what exists treats as a row not yet stored.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return User_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, User model) {
    values.put(User_Table.userId.getCursorKey(), model.userId);
    if (model.email != null) {
      values.put(User_Table.email.getCursorKey(), model.email);
    } else {
      values.putNull(User_Table.email.getCursorKey());
    }
    if (model.name != null) {
      values.put(User_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(User_Table.name.getCursorKey());
    }
    if (model.phoneCode != null) {
      values.put(User_Table.phoneCode.getCursorKey(), model.phoneCode);
    } else {
      values.putNull(User_Table.phoneCode.getCursorKey());
    }
    if (model.phone != null) {
      values.put(User_Table.phone.getCursorKey(), model.phone);
    } else {
      values.putNull(User_Table.phone.getCursorKey());
    }
    if (model.address != null) {
      values.put(User_Table.address.getCursorKey(), model.address);
    } else {
      values.putNull(User_Table.address.getCursorKey());
    }
    if (model.schoolId != null) {
      values.put(User_Table.schoolId.getCursorKey(), model.schoolId);
    } else {
      values.putNull(User_Table.schoolId.getCursorKey());
    }
    if (model.imageId != null) {
      values.put(User_Table.imageId.getCursorKey(), model.imageId);
    } else {
      values.putNull(User_Table.imageId.getCursorKey());
    }
    if (model.authToken != null) {
      values.put(User_Table.authToken.getCursorKey(), model.authToken);
    } else {
      values.putNull(User_Table.authToken.getCursorKey());
    }
    // No null check here; a row with no stored position holds 0.0, which loadFromCursor also
    // returns for NULL.
    values.put(User_Table.lat.getCursorKey(), model.lat);
    values.put(User_Table.lng.getCursorKey(), model.lng);
    if (model.userRole != null) {
      values.put(User_Table.userRole.getCursorKey(), model.userRole);
    } else {
      values.putNull(User_Table.userRole.getCursorKey());
    }
    if (model.gcmToken != null) {
      values.put(User_Table.gcmToken.getCursorKey(), model.gcmToken);
    } else {
      values.putNull(User_Table.gcmToken.getCursorKey());
    }
    values.put(User_Table.notifyDistance.getCursorKey(), model.notifyDistance);
  }

  @Override
  public final void bindToContentValues(ContentValues values, User model) {
    // Puts the primary key first for writes where the row id is already known, then adds the same
    // fourteen columns the insert path uses.
    values.put(User_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
    statement.bindLong(start + 1, model.userId);
    if (model.email != null) {
      statement.bindString(start + 2, model.email);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.phoneCode != null) {
      statement.bindString(start + 4, model.phoneCode);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.phone != null) {
      statement.bindString(start + 5, model.phone);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.address != null) {
      statement.bindString(start + 6, model.address);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.schoolId != null) {
      statement.bindString(start + 7, model.schoolId);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.imageId != null) {
      statement.bindString(start + 8, model.imageId);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.authToken != null) {
      statement.bindString(start + 9, model.authToken);
    } else {
      statement.bindNull(start + 9);
    }
    // Bound as plain doubles with no null branch, like the other numeric fields.
    statement.bindDouble(start + 10, model.lat);
    statement.bindDouble(start + 11, model.lng);
    if (model.userRole != null) {
      statement.bindString(start + 12, model.userRole);
    } else {
      statement.bindNull(start + 12);
    }
    if (model.gcmToken != null) {
      statement.bindString(start + 13, model.gcmToken);
    } else {
      statement.bindNull(start + 13);
    }
    statement.bindDouble(start + 14, model.notifyDistance);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, User model) {
    // Slot 1 is taken by id, so the remaining columns are shifted by one through the start
    // argument.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists the columns without id. The order is the binding order of bindToInsertStatement with
    // start 0.
    return "INSERT INTO `User`(`userId`,`email`,`name`,`phoneCode`,`phone`,`address`,`schoolId`,`imageId`,`authToken`,`lat`,`lng`,`userRole`,`gcmToken`,`notifyDistance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists the same columns with id first, for bindToStatement; there are fifteen placeholders
    // against fourteen in the query above.
    return "INSERT INTO `User`(`id`,`userId`,`email`,`name`,`phoneCode`,`phone`,`address`,`schoolId`,`imageId`,`authToken`,`lat`,`lng`,`userRole`,`gcmToken`,`notifyDistance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // userId is UNIQUE ON CONFLICT REPLACE. Inserting a User whose userId is already stored
    // deletes the old row and writes a new one, which gets a new AUTOINCREMENT id. Because of
    // this, userId acts as the de-duplicating key even though id is the primary key.
    return "CREATE TABLE IF NOT EXISTS `User`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`userId` INTEGER UNIQUE ON CONFLICT REPLACE,`email` TEXT,`name` TEXT,`phoneCode` TEXT,`phone` TEXT,`address` TEXT,`schoolId` TEXT,`imageId` TEXT,`authToken` TEXT,`lat` REAL,`lng` REAL,`userRole` TEXT,`gcmToken` TEXT,`notifyDistance` REAL);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, User model) {
    // getColumnIndex returns -1 when the column is not in the cursor's projection. A missing
    // column and a NULL value are treated alike and reset the field to 0, 0.0 or null. A reused
    // model therefore keeps no value from an earlier row.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getInt(index_userId);
    } else {
      model.userId = 0;
    }
    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1 && !cursor.isNull(index_email)) {
      model.email = cursor.getString(index_email);
    } else {
      model.email = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_phoneCode = cursor.getColumnIndex("phoneCode");
    if (index_phoneCode != -1 && !cursor.isNull(index_phoneCode)) {
      model.phoneCode = cursor.getString(index_phoneCode);
    } else {
      model.phoneCode = null;
    }
    int index_phone = cursor.getColumnIndex("phone");
    if (index_phone != -1 && !cursor.isNull(index_phone)) {
      model.phone = cursor.getString(index_phone);
    } else {
      model.phone = null;
    }
    int index_address = cursor.getColumnIndex("address");
    if (index_address != -1 && !cursor.isNull(index_address)) {
      model.address = cursor.getString(index_address);
    } else {
      model.address = null;
    }
    int index_schoolId = cursor.getColumnIndex("schoolId");
    if (index_schoolId != -1 && !cursor.isNull(index_schoolId)) {
      model.schoolId = cursor.getString(index_schoolId);
    } else {
      model.schoolId = null;
    }
    int index_imageId = cursor.getColumnIndex("imageId");
    if (index_imageId != -1 && !cursor.isNull(index_imageId)) {
      model.imageId = cursor.getString(index_imageId);
    } else {
      model.imageId = null;
    }
    int index_authToken = cursor.getColumnIndex("authToken");
    if (index_authToken != -1 && !cursor.isNull(index_authToken)) {
      model.authToken = cursor.getString(index_authToken);
    } else {
      model.authToken = null;
    }
    int index_lat = cursor.getColumnIndex("lat");
    if (index_lat != -1 && !cursor.isNull(index_lat)) {
      model.lat = cursor.getDouble(index_lat);
    } else {
      model.lat = 0.0d;
    }
    int index_lng = cursor.getColumnIndex("lng");
    if (index_lng != -1 && !cursor.isNull(index_lng)) {
      model.lng = cursor.getDouble(index_lng);
    } else {
      model.lng = 0.0d;
    }
    int index_userRole = cursor.getColumnIndex("userRole");
    if (index_userRole != -1 && !cursor.isNull(index_userRole)) {
      model.userRole = cursor.getString(index_userRole);
    } else {
      model.userRole = null;
    }
    int index_gcmToken = cursor.getColumnIndex("gcmToken");
    if (index_gcmToken != -1 && !cursor.isNull(index_gcmToken)) {
      model.gcmToken = cursor.getString(index_gcmToken);
    } else {
      model.gcmToken = null;
    }
    int index_notifyDistance = cursor.getColumnIndex("notifyDistance");
    if (index_notifyDistance != -1 && !cursor.isNull(index_notifyDistance)) {
      model.notifyDistance = cursor.getDouble(index_notifyDistance);
    } else {
      model.notifyDistance = 0.0d;
    }
  }

  @Override
  public final boolean exists(User model, DatabaseWrapper wrapper) {
    // Short-circuits for an id of 0 or below without querying. Otherwise it counts the rows whose
    // id matches, so a row stored under a different id with the same userId is not seen.
    return model.id > 0 && new Select(Method.count()).from(User.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(User model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The match uses id alone; userId has no part in identifying a row here.
    clause.and(User_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final User newInstance() {
    return new User();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to User_Table, which accepts quoted or unquoted names and throws
    // IllegalArgumentException for any name that is not a User column.
    return User_Table.getProperty(name);
  }
}
