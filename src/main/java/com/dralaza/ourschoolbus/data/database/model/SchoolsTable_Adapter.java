/*
 * Maps SchoolsTable objects to and from rows of the SQLite table `SchoolsTable` for DBFlow: it
 * supplies the create and insert SQL, binds a model's fields into ContentValues or statement
 * slots, reads them back from a Cursor, and finds a row by `id`. The insert path binds only the
 * six non-id columns so SQLite assigns `id`, which updateAutoIncrement then writes back into the
 * model. The full path binds `id` first and reuses the insert binder shifted by one slot, so the
 * binding order must match the column lists of both INSERT queries.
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

public final class SchoolsTable_Adapter extends ModelAdapter<SchoolsTable> {
  /**
   * Creates an instance of adapter associated with database
   */
  public SchoolsTable_Adapter(DatabaseHolder moduleHolder, DatabaseDefinition databaseDefinition) {
    // moduleHolder is not used; only the database definition is passed to the base adapter.
    super(databaseDefinition);
  }

  @Override
  public final Class<SchoolsTable> getModelClass() {
    return SchoolsTable.class;
  }

  @Override
  public final String getTableName() {
    return "`SchoolsTable`";
  }

  @Override
  public final void updateAutoIncrement(SchoolsTable model, Number id) {
    // The row id arrives as a Number and is narrowed to the int field with intValue.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(SchoolsTable model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return SchoolsTable_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SchoolsTable model) {
    // schoolId is a primitive int and is always put; each String column gets an explicit NULL when
    // its field is null, so every column key is present in values.
    values.put(SchoolsTable_Table.schoolId.getCursorKey(), model.schoolId);
    if (model.title != null) {
      values.put(SchoolsTable_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(SchoolsTable_Table.title.getCursorKey());
    }
    if (model.imageUrl != null) {
      values.put(SchoolsTable_Table.imageUrl.getCursorKey(), model.imageUrl);
    } else {
      values.putNull(SchoolsTable_Table.imageUrl.getCursorKey());
    }
    if (model.lat != null) {
      values.put(SchoolsTable_Table.lat.getCursorKey(), model.lat);
    } else {
      values.putNull(SchoolsTable_Table.lat.getCursorKey());
    }
    if (model.lng != null) {
      values.put(SchoolsTable_Table.lng.getCursorKey(), model.lng);
    } else {
      values.putNull(SchoolsTable_Table.lng.getCursorKey());
    }
    if (model.address != null) {
      values.put(SchoolsTable_Table.address.getCursorKey(), model.address);
    } else {
      values.putNull(SchoolsTable_Table.address.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, SchoolsTable model) {
    // id goes in ahead of the insert columns, so values ends up holding all seven columns.
    values.put(SchoolsTable_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SchoolsTable model,
      int start) {
    // Slots are 1-based offsets from start: with start 0, schoolId is slot 1 and address is slot
    // 6, matching getInsertStatementQuery; with start 1 they become slots 2 to 7.
    statement.bindLong(1 + start, model.schoolId);
    if (model.title != null) {
      statement.bindString(2 + start, model.title);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.imageUrl != null) {
      statement.bindString(3 + start, model.imageUrl);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.lat != null) {
      statement.bindString(4 + start, model.lat);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.lng != null) {
      statement.bindString(5 + start, model.lng);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.address != null) {
      statement.bindString(6 + start, model.address);
    } else {
      statement.bindNull(6 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SchoolsTable model) {
    // id takes slot 1, and start 1 moves the other six columns to slots 2 to 7, matching the seven
    // placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is left out so that SQLite's AUTOINCREMENT picks it.
    return "INSERT INTO `SchoolsTable`(`schoolId`,`title`,`imageUrl`,`lat`,`lng`,`address`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SchoolsTable`(`id`,`schoolId`,`title`,`imageUrl`,`lat`,`lng`,`address`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // schoolId is UNIQUE ON CONFLICT REPLACE, so inserting a school whose schoolId is already
    // stored deletes the old row and inserts a new one with a new id; lat and lng are TEXT to
    // match the String fields.
    return "CREATE TABLE IF NOT EXISTS `SchoolsTable`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`schoolId` INTEGER UNIQUE ON CONFLICT REPLACE,`title` TEXT,`imageUrl` TEXT,`lat` TEXT,`lng` TEXT,`address` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, SchoolsTable model) {
    // Each column is found by name; a missing column (-1) or an SQL NULL resets the field to 0 or
    // null, so a reused model keeps nothing from an earlier row. Example: a cursor holding only
    // title leaves id and schoolId at 0.
    int indexid = cursor.getColumnIndex("id");
    if (indexid != -1 && !cursor.isNull(indexid)) {
      model.id = cursor.getInt(indexid);
    } else {
      model.id = 0;
    }

    int indexschoolId = cursor.getColumnIndex("schoolId");
    if (indexschoolId != -1 && !cursor.isNull(indexschoolId)) {
      model.schoolId = cursor.getInt(indexschoolId);
    } else {
      model.schoolId = 0;
    }

    int indextitle = cursor.getColumnIndex("title");
    if (indextitle != -1 && !cursor.isNull(indextitle)) {
      model.title = cursor.getString(indextitle);
    } else {
      model.title = null;
    }

    int indeximageUrl = cursor.getColumnIndex("imageUrl");
    if (indeximageUrl != -1 && !cursor.isNull(indeximageUrl)) {
      model.imageUrl = cursor.getString(indeximageUrl);
    } else {
      model.imageUrl = null;
    }

    int indexlat = cursor.getColumnIndex("lat");
    if (indexlat != -1 && !cursor.isNull(indexlat)) {
      model.lat = cursor.getString(indexlat);
    } else {
      model.lat = null;
    }

    int indexlng = cursor.getColumnIndex("lng");
    if (indexlng != -1 && !cursor.isNull(indexlng)) {
      model.lng = cursor.getString(indexlng);
    } else {
      model.lng = null;
    }

    int indexaddress = cursor.getColumnIndex("address");
    if (indexaddress != -1 && !cursor.isNull(indexaddress)) {
      model.address = cursor.getString(indexaddress);
    } else {
      model.address = null;
    }
  }

  @Override
  public final boolean exists(SchoolsTable model, DatabaseWrapper wrapper) {
    // A model whose id is 0 or below is reported absent without running a query; otherwise a COUNT
    // of rows with that id decides.
    return model.id > 0 && new Select(Method.count()).from(SchoolsTable.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(SchoolsTable model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Rows are matched on the autoincrement id alone, not on schoolId.
    clause.and(SchoolsTable_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final SchoolsTable newInstance() {
    return new SchoolsTable();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown names make the table class throw IllegalArgumentException.
    return SchoolsTable_Table.getProperty(name);
  }
}
