/*
 * Maps Route objects to and from the `Route` SQLite table as DBFlow's ModelAdapter. Inserts
 * through bindToInsertValues and bindToInsertStatement leave out `id` so AUTOINCREMENT sets it,
 * and updateAutoIncrement then stores it back on the model. bindToContentValues and
 * bindToStatement prepend `id` and reuse those binders. loadFromCursor reads a row back by column
 * name, and `id` alone decides exists and the primary-key clause.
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

public final class Route_Adapter extends ModelAdapter<Route> {
  /**
   * Creates an adapter for a specific table
   */
  public Route_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Route> getModelClass() {
    return Route.class;
  }

  @Override
  public final String getTableName() {
    return "`Route`";
  }

  @Override
  public final void updateAutoIncrement(Route model, Number id) {
    // Receives the key SQLite returned for the inserted row, narrowed to int by intValue.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Route model) {
    // Stays 0 until the model is saved, which exists reads as not stored.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return Route_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Route model) {
    // routeId and busId go in without null checks; each String column below uses putNull when
    // null, so the key is present with a NULL value.
    values.put(Route_Table.routeId.getCursorKey(), model.routeId);
    values.put(Route_Table.busId.getCursorKey(), model.busId);
    if (model.jsonData != null) {
      values.put(Route_Table.jsonData.getCursorKey(), model.jsonData);
    } else {
      values.putNull(Route_Table.jsonData.getCursorKey());
    }
    if (model.status != null) {
      values.put(Route_Table.status.getCursorKey(), model.status);
    } else {
      values.putNull(Route_Table.status.getCursorKey());
    }
    if (model.routeStartDate != null) {
      values.put(Route_Table.routeStartDate.getCursorKey(), model.routeStartDate);
    } else {
      values.putNull(Route_Table.routeStartDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Route model) {
    // `id` comes first so the full row, key included, is written; then the insert columns are
    // added.
    values.put(Route_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Route model, int start) {
    // The offset start picks the layout. With start 0, routeId to routeStartDate use placeholders
    // 1 to 5, matching getInsertStatementQuery. With start 1, from bindToStatement, they use 2 to
    // 6 after `id`, matching getCompiledStatementQuery.
    statement.bindLong(1 + start, model.routeId);
    statement.bindLong(2 + start, model.busId);
    if (model.jsonData != null) {
      statement.bindString(3 + start, model.jsonData);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.status != null) {
      statement.bindString(4 + start, model.status);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.routeStartDate != null) {
      statement.bindString(5 + start, model.routeStartDate);
    } else {
      statement.bindNull(5 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Route model) {
    // `id` fills placeholder 1, so the remaining columns are bound with start 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // `id` is left out so AUTOINCREMENT assigns it; the order must match bindToInsertStatement
    // with start 0.
    return "INSERT INTO `Route`(`routeId`,`busId`,`jsonData`,`status`,`routeStartDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Route`(`id`,`routeId`,`busId`,`jsonData`,`status`,`routeStartDate`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // routeId is UNIQUE ON CONFLICT REPLACE, so inserting a second row with an existing routeId
    // deletes the first. Via getInsertStatementQuery, which gives no `id`, the new row then takes
    // a new `id`.
    return "CREATE TABLE IF NOT EXISTS `Route`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`routeId` INTEGER UNIQUE ON CONFLICT REPLACE,`busId` INTEGER,`jsonData` TEXT,`status` TEXT,`routeStartDate` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Route model) {
    // getColumnIndex returns -1 for a column the cursor lacks. That case and SQL NULL both reset
    // the field to 0 or null, so values from an earlier load do not survive.
    int indexid = cursor.getColumnIndex("id");
    if (indexid != -1 && !cursor.isNull(indexid)) {
      model.id = cursor.getInt(indexid);
    } else {
      model.id = 0;
    }
    int indexrouteId = cursor.getColumnIndex("routeId");
    if (indexrouteId != -1 && !cursor.isNull(indexrouteId)) {
      model.routeId = cursor.getInt(indexrouteId);
    } else {
      model.routeId = 0;
    }
    int indexbusId = cursor.getColumnIndex("busId");
    if (indexbusId != -1 && !cursor.isNull(indexbusId)) {
      model.busId = cursor.getInt(indexbusId);
    } else {
      model.busId = 0;
    }
    int indexjsonData = cursor.getColumnIndex("jsonData");
    if (indexjsonData != -1 && !cursor.isNull(indexjsonData)) {
      model.jsonData = cursor.getString(indexjsonData);
    } else {
      model.jsonData = null;
    }
    int indexstatus = cursor.getColumnIndex("status");
    if (indexstatus != -1 && !cursor.isNull(indexstatus)) {
      model.status = cursor.getString(indexstatus);
    } else {
      model.status = null;
    }
    int indexrouteStartDate = cursor.getColumnIndex("routeStartDate");
    if (indexrouteStartDate != -1 && !cursor.isNull(indexrouteStartDate)) {
      model.routeStartDate = cursor.getString(indexrouteStartDate);
    } else {
      model.routeStartDate = null;
    }
  }

  @Override
  public final boolean exists(Route model, DatabaseWrapper wrapper) {
    // A model with id 0 or below returns false without querying; otherwise the row count for a
    // matching `id` must be positive.
    return model.id > 0 && new Select(Method.count()).from(Route.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Route model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matches on `id` only; routeId is not part of the key.
    clause.and(Route_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final Route newInstance() {
    return new Route();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Delegates to Route_Table, so an unknown column name throws IllegalArgumentException.
    return Route_Table.getProperty(columnName);
  }
}
