/*
 * Maps BusTable objects to and from the BusTable SQLite table for DBFlow. Writes use ContentValues
 * or a prepared DatabaseStatement. Each has an insert form that omits id and a full form that
 * binds id first and then reuses the insert binder. String columns pass null through as SQL NULL
 * in both directions, while integer columns read NULL back as 0. The table makes busId unique with
 * replace-on-conflict, yet exists and getPrimaryConditionClause still match rows by id alone.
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

public final class BusTable_Adapter extends ModelAdapter<BusTable> {
  /**
   * Creates an Adapter with a {@link DatabaseHolder}
   *
   * @param holder
   * @param databaseDefinition
   */
  public BusTable_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BusTable> getModelClass() {
    return BusTable.class;
  }

  @Override
  public final String getTableName() {
    return "`BusTable`";
  }

  @Override
  public final void updateAutoIncrement(BusTable model, Number id) {
    // intValue() narrows the row id returned by the insert, so only ids within int range are kept
    // exactly.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(BusTable model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return BusTable_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BusTable model) {
    // id is left out so SQLite assigns it; each nullable string is written with putNull when null,
    // so its column stores SQL NULL instead of a text value.
    values.put(BusTable_Table.busId.getCursorKey(), model.busId);
    if (model.title != null) {
      values.put(BusTable_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(BusTable_Table.title.getCursorKey());
    }

    if (model.number != null) {
      values.put(BusTable_Table.number.getCursorKey(), model.number);
    } else {
      values.putNull(BusTable_Table.number.getCursorKey());
    }

    values.put(BusTable_Table.driverId.getCursorKey(), model.driverId);
    values.put(BusTable_Table.routeId.getCursorKey(), model.routeId);
    values.put(BusTable_Table.schoolId.getCursorKey(), model.schoolId);
    if (model.busTrackerId != null) {
      values.put(BusTable_Table.busTrackerId.getCursorKey(), model.busTrackerId);
    } else {
      values.putNull(BusTable_Table.busTrackerId.getCursorKey());
    }

    values.put(BusTable_Table.busTrackerMode.getCursorKey(), model.busTrackerMode);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BusTable model) {
    // Prepends id, giving all nine columns.
    values.put(BusTable_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BusTable model, int start) {
    // Positions are start-relative: with start 0, busId is 1 and busTrackerMode 8, matching
    // getInsertStatementQuery; bindToStatement passes 1, moving them to 2..9. Null strings go
    // through bindNull so every position is still bound.
    statement.bindLong(1 + start, model.busId);
    if (model.title != null) {
      statement.bindString(2 + start, model.title);
    } else {
      statement.bindNull(2 + start);
    }

    if (model.number != null) {
      statement.bindString(3 + start, model.number);
    } else {
      statement.bindNull(3 + start);
    }

    statement.bindLong(4 + start, model.driverId);
    statement.bindLong(5 + start, model.routeId);
    statement.bindLong(6 + start, model.schoolId);
    if (model.busTrackerId != null) {
      statement.bindString(7 + start, model.busTrackerId);
    } else {
      statement.bindNull(7 + start);
    }

    statement.bindLong(8 + start, model.busTrackerMode);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BusTable model) {
    // Position 1 is id, matching the column order of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BusTable`(`busId`,`title`,`number`,`driverId`,`routeId`,`schoolId`,`busTrackerId`,`busTrackerMode`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Nine placeholders filled by bindToStatement; reordering columns here needs the same change
    // in both binders.
    return "INSERT INTO `BusTable`(`id`,`busId`,`title`,`number`,`driverId`,`routeId`,`schoolId`,`busTrackerId`,`busTrackerMode`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // busId is UNIQUE ON CONFLICT REPLACE: inserting a second row with busId 7 makes SQLite delete
    // the existing busId 7 row and store the new one; when id is left to AUTOINCREMENT it gets a
    // fresh id, so an id held by an earlier model then matches no row.
    return "CREATE TABLE IF NOT EXISTS `BusTable`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`busId` INTEGER UNIQUE ON CONFLICT REPLACE,`title` TEXT,`number` TEXT,`driverId` INTEGER,`routeId` INTEGER,`schoolId` INTEGER,`busTrackerId` TEXT,`busTrackerMode` INTEGER);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, BusTable model) {
    // A column missing from the cursor (index -1) or holding NULL becomes 0 for int fields and
    // null for String fields, so with a partial projection the other fields are reset instead of
    // keeping their previous values.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }

    int index_busId = cursor.getColumnIndex("busId");
    if(index_busId != -1 && !cursor.isNull(index_busId)) {
      model.busId = cursor.getInt(index_busId);
    } else {
      model.busId = 0;
    }

    int index_title = cursor.getColumnIndex("title");
    if(index_title != -1 && !cursor.isNull(index_title)) {
      model.title = cursor.getString(index_title);
    } else {
      model.title = null;
    }

    int index_number = cursor.getColumnIndex("number");
    if(index_number != -1 && !cursor.isNull(index_number)) {
      model.number = cursor.getString(index_number);
    } else {
      model.number = null;
    }

    int index_driverId = cursor.getColumnIndex("driverId");
    if(index_driverId != -1 && !cursor.isNull(index_driverId)) {
      model.driverId = cursor.getInt(index_driverId);
    } else {
      model.driverId = 0;
    }

    int index_routeId = cursor.getColumnIndex("routeId");
    if(index_routeId != -1 && !cursor.isNull(index_routeId)) {
      model.routeId = cursor.getInt(index_routeId);
    } else {
      model.routeId = 0;
    }

    int index_schoolId = cursor.getColumnIndex("schoolId");
    if(index_schoolId != -1 && !cursor.isNull(index_schoolId)) {
      model.schoolId = cursor.getInt(index_schoolId);
    } else {
      model.schoolId = 0;
    }

    int index_busTrackerId = cursor.getColumnIndex("busTrackerId");
    if(index_busTrackerId != -1 && !cursor.isNull(index_busTrackerId)) {
      model.busTrackerId = cursor.getString(index_busTrackerId);
    } else {
      model.busTrackerId = null;
    }

    // busTrackerMode reads NULL as 0, the same value an unset mode has on a new BusTable.
    int index_busTrackerMode = cursor.getColumnIndex("busTrackerMode");
    if(index_busTrackerMode != -1 && !cursor.isNull(index_busTrackerMode)) {
      model.busTrackerMode = cursor.getInt(index_busTrackerMode);
    } else {
      model.busTrackerMode = 0;
    }
  }

  @Override
  public final boolean exists(BusTable model, DatabaseWrapper wrapper) {
    // Checks id only: a model with id 0 whose busId is already stored is reported absent, though
    // inserting it would replace that row through the busId constraint.
    return model.id > 0 && new Select(Method.count()).from(BusTable.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(BusTable model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The condition uses id, not the unique busId, so lookups need the local row id.
    clause.and(BusTable_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final BusTable newInstance() {
    return new BusTable();
  }

  /**
   * Get a {@link IProperty} from the specified field in the query.
   *
   * @param name
   */
  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown names reach BusTable_Table's default case and throw IllegalArgumentException.
    return BusTable_Table.getProperty(name);
  }
}
