/*
 * Combines the user data of IUserData with the same twelve route, bus, map-mode and sync members
 * that IAppSessionData declares, without extending that interface, so one implementing class
 * supplies both sets.
 */
package com.dralaza.ourschoolbus.data.interfaces;

/**
 * Manage app session data
 */
public interface IDataManager extends IUserData {

    int getDriverSelectedRoute();

    void setDriverSelectedRoute(int routeId);

    int getDriverSelectedBus();

    void setDriverSelectBus(int busId);

    boolean isFollowMode();

    void setFollowMode(boolean mode);

    boolean getSatelliteMode();

    void setSatelliteMode(boolean mode);

    boolean getTrafficModeState();

    void setTrafficMode(boolean mode);

    void setSynchronizedState(boolean state);

    boolean dataSynchronized();
}
