/*
 * Maps BusLocation objects to and from the BusLocation SQLite table for DBFlow's ModelAdapter.
 * Writes go through ContentValues or a prepared DatabaseStatement. Each has an insert form that
 * leaves out id so AUTOINCREMENT assigns it, and a full form that binds id first and then reuses
 * the insert binder. Reads fill an existing instance from a Cursor. exists and
 * getPrimaryConditionClause identify a row by id alone. Columns come from BusLocation_Table, so
 * both classes must list the same columns in the same order.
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

public final class BusLocation_Adapter extends ModelAdapter<BusLocation> {
  /**
   * Creates an Adapter with a {@link DatabaseHolder}
   *
   * @param holder
   * @param databaseDefinition
   */
  public BusLocation_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BusLocation> getModelClass() {
    return BusLocation.class;
  }

  @Override
  public final String getTableName() {
    return "`BusLocation`";
  }

  @Override
  public final void updateAutoIncrement(BusLocation model, Number id) {
    // Stores the row id reported after an insert back on the model; intValue() narrows the Number,
    // so only ids within int range come back unchanged.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(BusLocation model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return BusLocation_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BusLocation model) {
    // id is absent so SQLite's AUTOINCREMENT assigns it; the seven keys here match the columns
    // named in getInsertStatementQuery.
    values.put(BusLocation_Table.busId.getCursorKey(), model.busId);
    values.put(BusLocation_Table.routeId.getCursorKey(), model.routeId);
    values.put(BusLocation_Table.lat.getCursorKey(), model.lat);
    values.put(BusLocation_Table.lng.getCursorKey(), model.lng);
    values.put(BusLocation_Table.latOnRoute.getCursorKey(), model.latOnRoute);
    values.put(BusLocation_Table.lngOnRoute.getCursorKey(), model.lngOnRoute);
    values.put(BusLocation_Table.timeInMSeconds.getCursorKey(), model.timeInMSeconds);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BusLocation model) {
    // Adds id ahead of the other columns, giving the full eight-column row that the insert-only
    // binder leaves out.
    values.put(BusLocation_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BusLocation model, int start) {
    // Placeholder positions are offset by start: with start 0, busId binds to 1 and timeInMSeconds
    // to 7, matching getInsertStatementQuery; bindToStatement passes 1, which shifts them to 2..8
    // behind id. Int fields are widened for bindLong.
    statement.bindLong(1 + start, model.busId);
    statement.bindLong(2 + start, model.routeId);
    statement.bindDouble(3 + start, model.lat);
    statement.bindDouble(4 + start, model.lng);
    statement.bindDouble(5 + start, model.latOnRoute);
    statement.bindDouble(6 + start, model.lngOnRoute);
    statement.bindLong(7 + start, model.timeInMSeconds);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BusLocation model) {
    // id must take position 1 because getCompiledStatementQuery lists it first; the insert binder
    // then fills 2 through 8.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BusLocation`(`busId`,`routeId`,`lat`,`lng`,`latOnRoute`,`lngOnRoute`,`timeInMSeconds`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eight placeholders in the order bindToStatement fills them; reordering columns here needs
    // the same change in both binders.
    return "INSERT INTO `BusLocation`(`id`,`busId`,`routeId`,`lat`,`lng`,`latOnRoute`,`lngOnRoute`,`timeInMSeconds`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses the id of a
    // deleted row; the other columns have no constraints and accept duplicates and NULL.
    return "CREATE TABLE IF NOT EXISTS `BusLocation`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`busId` INTEGER,`routeId` INTEGER,`lat` REAL,`lng` REAL,`latOnRoute` REAL,`lngOnRoute` REAL,`timeInMSeconds` INTEGER);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, BusLocation model) {
    // Each column is found by name; a column missing from the cursor (index -1) or holding NULL
    // sets the field to 0, so a query selecting only id and busId still loads, and a NULL lat
    // reads back as 0.0, indistinguishable from a real zero.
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

    int index_routeId = cursor.getColumnIndex("routeId");
    if(index_routeId != -1 && !cursor.isNull(index_routeId)) {
      model.routeId = cursor.getInt(index_routeId);
    } else {
      model.routeId = 0;
    }

    int index_lat = cursor.getColumnIndex("lat");
    if(index_lat != -1 && !cursor.isNull(index_lat)) {
      model.lat = cursor.getDouble(index_lat);
    } else {
      model.lat = 0;
    }

    int index_lng = cursor.getColumnIndex("lng");
    if(index_lng != -1 && !cursor.isNull(index_lng)) {
      model.lng = cursor.getDouble(index_lng);
    } else {
      model.lng = 0;
    }

    int index_latOnRoute = cursor.getColumnIndex("latOnRoute");
    if(index_latOnRoute != -1 && !cursor.isNull(index_latOnRoute)) {
      model.latOnRoute = cursor.getDouble(index_latOnRoute);
    } else {
      model.latOnRoute = 0;
    }

    int index_lngOnRoute = cursor.getColumnIndex("lngOnRoute");
    if(index_lngOnRoute != -1 && !cursor.isNull(index_lngOnRoute)) {
      model.lngOnRoute = cursor.getDouble(index_lngOnRoute);
    } else {
      model.lngOnRoute = 0;
    }

    int index_timeInMSeconds = cursor.getColumnIndex("timeInMSeconds");
    if(index_timeInMSeconds != -1 && !cursor.isNull(index_timeInMSeconds)) {
      model.timeInMSeconds = cursor.getLong(index_timeInMSeconds);
    } else {
      model.timeInMSeconds = 0;
    }
  }

  @Override
  public final boolean exists(BusLocation model, DatabaseWrapper wrapper) {
    // The && short-circuits: a model with id 0 or below counts as absent without any query;
    // otherwise a COUNT over the id condition decides.
    return model.id > 0 && new Select(Method.count()).from(BusLocation.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(BusLocation model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only id forms the primary condition, so two rows with equal busId and time are still
    // distinct rows.
    clause.and(BusLocation_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final BusLocation newInstance() {
    return new BusLocation();
  }

  /**
   * Get a {@link IProperty} from the specified field in the query.
   *
   * @param name
   */
  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to BusLocation_Table, which throws IllegalArgumentException for names that are not
    // columns.
    return BusLocation_Table.getProperty(name);
  }
}
