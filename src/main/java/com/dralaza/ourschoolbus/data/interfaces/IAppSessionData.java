/*
 * Declares the per-session state a driver or map screen reads and writes: the selected route and
 * bus ids, the follow, satellite and traffic map toggles, a data-synchronized flag, the
 * bus-arrival notify distance and an integer notify setting, all reset by clearSessionData.
 */
package com.dralaza.ourschoolbus.data.interfaces;

/**
 * Manage app session data
 */
public interface IAppSessionData {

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

    double getBusArrivingNotifyDistance();

    void updateBusArrivingNotifyDistance(double value);

    int getNotifySettings();

    void updateNotifySettings (int value);

    void clearSessionData();
}
