/*
 * Declares the DBFlow database named "SchoolBus" at schema version 3, along with the alter-table
 * migrations that bring older installs up to it. DBFlow runs, in version order, each migration
 * whose version is above the one found on the device and not above VERSION. Four classes run for
 * version 2 (Student, User, Route, BusTable) and one runs for version 3 (Student). Each class
 * queues its columns in onPreMigrate, and the base class then issues one ALTER TABLE ADD COLUMN
 * per queued column.
 */
package com.dralaza.ourschoolbus.data.database;

import com.dralaza.ourschoolbus.data.database.model.BusTable;
import com.dralaza.ourschoolbus.data.database.model.Route;
import com.dralaza.ourschoolbus.data.database.model.Student;
import com.dralaza.ourschoolbus.data.database.model.User;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * The app database, file "SchoolBus.db". Each migration adds the columns its version brought;
 * a column the table already has is left alone.
 */
@Database(name = SchoolBusDataBase.NAME, version = SchoolBusDataBase.VERSION)
public class SchoolBusDataBase {
    public static final String NAME = "SchoolBus";
    /**
     * Raising this number is what makes DBFlow run migrations. An install at version 1 runs both
     * the version 2 and version 3 classes, one at version 2 runs only StudentMigrationForVersion3,
     * and one at version 3 runs none. A new column needs a new migration class tagged with the new
     * number set here.
     */
    public static final int VERSION = 3;

    @Migration(version = 2, database = SchoolBusDataBase.class)
    public static class StudentMigrationForVersion2 extends AlterTableMigration<Student> {
        /**
         * DBFlow creates each migration itself and passes the table class through this
         * constructor, so every migration keeps this single-argument form.
         */
        public StudentMigrationForVersion2(Class<Student> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Column names are raw strings that go into the SQL as they stand, so each must equal
            // the column name the model maps to.
            addColumn(SQLiteType.TEXT, "beconUuid");
            addColumn(SQLiteType.INTEGER, "beaconMajor");
            addColumn(SQLiteType.INTEGER, "beaconMinor");
            addColumn(SQLiteType.TEXT, "excludedFrom");
            addColumn(SQLiteType.TEXT, "excludedUntil");
        }
    }

    @Migration(version = 2, database = SchoolBusDataBase.class)
    public static class UserMigrationForVersion2 extends AlterTableMigration<User> {
        public UserMigrationForVersion2(Class<User> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "authToken");
            addColumn(SQLiteType.TEXT, "userRole");
            addColumn(SQLiteType.TEXT, "gcmToken");
            addColumn(SQLiteType.REAL, "notifyDistance");
        }
    }

    @Migration(version = 2, database = SchoolBusDataBase.class)
    public static class RouteMigrationForVersion2 extends AlterTableMigration<Route> {
        public RouteMigrationForVersion2(Class<Route> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "status");
            addColumn(SQLiteType.TEXT, "routeStartDate");
        }
    }

    @Migration(version = 2, database = SchoolBusDataBase.class)
    public static class BusMigrationForVersion2 extends AlterTableMigration<BusTable> {
        public BusMigrationForVersion2(Class<BusTable> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "busTrackerId");
            addColumn(SQLiteType.INTEGER, "busTrackerMode");
        }
    }

    @Migration(version = 3, database = SchoolBusDataBase.class)
    public static class StudentMigrationForVersion3 extends AlterTableMigration<Student> {
        public StudentMigrationForVersion3(Class<Student> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "driverName");
            addColumn(SQLiteType.TEXT, "driverPhone");
            addColumn(SQLiteType.TEXT, "busNumber");
        }
    }
}
