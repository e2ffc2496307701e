/*
 * Registers the SchoolBus database with DBFlow. The constructor ties seven model classes to this
 * definition in the holder, records their table names and adapters, and lists schema migrations by
 * version. The overrides fix the database as on disk, named SchoolBus, at version 3, with foreign
 * keys, backup and consistency checks all off.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.dralaza.ourschoolbus.data.database.SchoolBusDataBase;
import com.dralaza.ourschoolbus.data.database.model.BusLocation;
import com.dralaza.ourschoolbus.data.database.model.BusLocation_Adapter;
import com.dralaza.ourschoolbus.data.database.model.BusTable;
import com.dralaza.ourschoolbus.data.database.model.BusTable_Adapter;
import com.dralaza.ourschoolbus.data.database.model.Driver;
import com.dralaza.ourschoolbus.data.database.model.Driver_Adapter;
import com.dralaza.ourschoolbus.data.database.model.Route;
import com.dralaza.ourschoolbus.data.database.model.Route_Adapter;
import com.dralaza.ourschoolbus.data.database.model.SchoolsTable;
import com.dralaza.ourschoolbus.data.database.model.SchoolsTable_Adapter;
import com.dralaza.ourschoolbus.data.database.model.Student;
import com.dralaza.ourschoolbus.data.database.model.Student_Adapter;
import com.dralaza.ourschoolbus.data.database.model.User;
import com.dralaza.ourschoolbus.data.database.model.User_Adapter;

import java.util.ArrayList;
import java.util.List;

public final class SchoolBusDataBaseSchoolBus_Database extends DatabaseDefinition {
  public SchoolBusDataBaseSchoolBus_Database(DatabaseHolder holder) {
    super();
    // Each putDatabaseForTable links one model class to this definition inside the holder.
    holder.putDatabaseForTable(BusLocation.class, this);
    holder.putDatabaseForTable(User.class, this);
    holder.putDatabaseForTable(Route.class, this);
    holder.putDatabaseForTable(Driver.class, this);
    holder.putDatabaseForTable(BusTable.class, this);
    holder.putDatabaseForTable(SchoolsTable.class, this);
    holder.putDatabaseForTable(Student.class, this);
    List<Migration> migrationsList_0 = new ArrayList<>();
    // Migrations under key 2 run as a group in the order added: Student, User, Route, then Bus;
    // reordering the adds reorders them.
    migrationMap.put(2, migrationsList_0);
    migrationsList_0.add(new SchoolBusDataBase.StudentMigrationForVersion2(Student.class));
    migrationsList_0.add(new SchoolBusDataBase.UserMigrationForVersion2(User.class));
    migrationsList_0.add(new SchoolBusDataBase.RouteMigrationForVersion2(Route.class));
    migrationsList_0.add(new SchoolBusDataBase.BusMigrationForVersion2(BusTable.class));
    List<Migration> migrationsList_1 = new ArrayList<>();
    // Only Student changes under key 3; with version 3, a version 1 install passes through both
    // lists, while a version 2 install gets only this one.
    migrationMap.put(3, migrationsList_1);
    migrationsList_1.add(new SchoolBusDataBase.StudentMigrationForVersion3(Student.class));
    models.add(BusLocation.class);
    // The string key is the table name used to find the class; each model repeats the same three
    // registration steps.
    modelTableNames.put("BusLocation", BusLocation.class);
    modelAdapters.put(BusLocation.class, new BusLocation_Adapter(holder, this));
    models.add(User.class);
    modelTableNames.put("User", User.class);
    modelAdapters.put(User.class, new User_Adapter(holder, this));
    models.add(Route.class);
    modelTableNames.put("Route", Route.class);
    modelAdapters.put(Route.class, new Route_Adapter(holder, this));
    models.add(Driver.class);
    modelTableNames.put("Driver", Driver.class);
    modelAdapters.put(Driver.class, new Driver_Adapter(holder, this));
    models.add(BusTable.class);
    modelTableNames.put("BusTable", BusTable.class);
    modelAdapters.put(BusTable.class, new BusTable_Adapter(holder, this));
    models.add(SchoolsTable.class);
    modelTableNames.put("SchoolsTable", SchoolsTable.class);
    modelAdapters.put(SchoolsTable.class, new SchoolsTable_Adapter(holder, this));
    models.add(Student.class);
    modelTableNames.put("Student", Student.class);
    modelAdapters.put(Student.class, new Student_Adapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    return SchoolBusDataBase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // Returning false keeps DBFlow from turning on foreign-key enforcement when it opens the
    // database.
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    // Migrations keyed above this number are never applied, so the key-3 Student migration depends
    // on it being at least 3.
    return 3;
  }

  @Override
  public final String getDatabaseName() {
    return "SchoolBus";
  }
}
