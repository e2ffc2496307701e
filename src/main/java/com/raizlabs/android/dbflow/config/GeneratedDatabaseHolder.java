package com.raizlabs.android.dbflow.config;

/**
 * Loaded by FlowManager.init; registers the app's database definition.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new SchoolBusDataBaseSchoolBus_Database(this);
    }
}
