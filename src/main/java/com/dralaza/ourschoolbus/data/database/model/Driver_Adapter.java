/*
 * Maps Driver objects to and from the `Driver` SQLite table as DBFlow's ModelAdapter. Writes go
 * through two paths: bindToInsertValues and bindToInsertStatement leave out `id` so SQLite assigns
 * it, while bindToContentValues and bindToStatement put `id` first and then reuse those insert
 * binders. Reads go through loadFromCursor, and exists and getPrimaryConditionClause identify a
 * row by `id` alone. The column order in the bind methods must match the query strings below and
 * the properties in Driver_Table.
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

public final class Driver_Adapter extends ModelAdapter<Driver> {
  /**
   * Creates an adapter for a specific table
   */
  public Driver_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Driver> getModelClass() {
    return Driver.class;
  }

  @Override
  public final String getTableName() {
    return "`Driver`";
  }

  @Override
  public final void updateAutoIncrement(Driver model, Number id) {
    // Called with the row id SQLite returned after an insert; intValue narrows it to the int
    // field.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Driver model) {
    // A model that was never saved reports 0 here, which exists treats as absent.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return Driver_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Driver model) {
    // driverId is written without a null check; each String column below uses putNull when null,
    // so the key is set to NULL rather than left out of the values.
    values.put(Driver_Table.driverId.getCursorKey(), model.driverId);
    if (model.name != null) {
      values.put(Driver_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(Driver_Table.name.getCursorKey());
    }
    if (model.email != null) {
      values.put(Driver_Table.email.getCursorKey(), model.email);
    } else {
      values.putNull(Driver_Table.email.getCursorKey());
    }
    if (model.phone != null) {
      values.put(Driver_Table.phone.getCursorKey(), model.phone);
    } else {
      values.putNull(Driver_Table.phone.getCursorKey());
    }
    if (model.imageId != null) {
      values.put(Driver_Table.imageId.getCursorKey(), model.imageId);
    } else {
      values.putNull(Driver_Table.imageId.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Driver model) {
    // Puts `id` before the other columns so the whole row, key included, is written; the remaining
    // keys come from bindToInsertValues.
    values.put(Driver_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Driver model, int start) {
    // Placeholders are shifted by start. With start 0 they are 1 to 5 (driverId to imageId),
    // matching the five ? in getInsertStatementQuery. With start 1, from bindToStatement, they
    // become 2 to 6 after `id` at 1, matching getCompiledStatementQuery.
    statement.bindLong(1 + start, model.driverId);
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
    if (model.phone != null) {
      statement.bindString(4 + start, model.phone);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.imageId != null) {
      statement.bindString(5 + start, model.imageId);
    } else {
      statement.bindNull(5 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Driver model) {
    // `id` takes placeholder 1, which is why the call below passes start 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out `id` so AUTOINCREMENT picks a new key; its order must match bindToInsertStatement
    // with start 0.
    return "INSERT INTO `Driver`(`driverId`,`name`,`email`,`phone`,`imageId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Driver`(`id`,`driverId`,`name`,`email`,`phone`,`imageId`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Because driverId is UNIQUE ON CONFLICT REPLACE, inserting a row whose driverId already
    // exists deletes the old row first. Through getInsertStatementQuery, which gives no `id`, the
    // replacement row then gets a fresh `id`.
    return "CREATE TABLE IF NOT EXISTS `Driver`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`driverId` INTEGER UNIQUE ON CONFLICT REPLACE,`name` TEXT,`email` TEXT,`phone` TEXT,`imageId` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Driver model) {
    // Each column is found by name, and getColumnIndex gives -1 when the cursor lacks it. Then, as
    // for a SQL NULL, the field is reset to 0 or null, so a reused model keeps no stale value.
    int indexid = cursor.getColumnIndex("id");
    if (indexid != -1 && !cursor.isNull(indexid)) {
      model.id = cursor.getInt(indexid);
    } else {
      model.id = 0;
    }
    int indexdriverId = cursor.getColumnIndex("driverId");
    if (indexdriverId != -1 && !cursor.isNull(indexdriverId)) {
      model.driverId = cursor.getInt(indexdriverId);
    } else {
      model.driverId = 0;
    }
    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.name = cursor.getString(indexname);
    } else {
      model.name = null;
    }
    int indexemail = cursor.getColumnIndex("email");
    if (indexemail != -1 && !cursor.isNull(indexemail)) {
      model.email = cursor.getString(indexemail);
    } else {
      model.email = null;
    }
    int indexphone = cursor.getColumnIndex("phone");
    if (indexphone != -1 && !cursor.isNull(indexphone)) {
      model.phone = cursor.getString(indexphone);
    } else {
      model.phone = null;
    }
    int indeximageId = cursor.getColumnIndex("imageId");
    if (indeximageId != -1 && !cursor.isNull(indeximageId)) {
      model.imageId = cursor.getString(indeximageId);
    } else {
      model.imageId = null;
    }
  }

  @Override
  public final boolean exists(Driver model, DatabaseWrapper wrapper) {
    // The id > 0 test short-circuits, so an unsaved model with id 0 returns false without a query.
    // Otherwise it counts the rows whose `id` matches and checks that the count is above zero.
    return model.id > 0 && new Select(Method.count()).from(Driver.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Driver model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only `id` forms the key here; driverId plays no part in matching a row.
    clause.and(Driver_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final Driver newInstance() {
    return new Driver();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Delegates to Driver_Table, which throws IllegalArgumentException for a name that is not a
    // `Driver` column.
    return Driver_Table.getProperty(columnName);
  }
}
