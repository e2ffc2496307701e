/*
 * Forwards each IDataManager call to one of two stores. Login values (auth token, user role, GCM
 * token) go to a UserDataRepositoryModule wrapping a UserRepository. Settings and driver
 * selections go to a SharedPreferencesManager built from the supplied Context. Only clearData
 * touches both stores, and only getBusArrivingNotifyDistance adds logic beyond plain forwarding.
 */
package com.dralaza.ourschoolbus.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.interfaces.IAppSessionData;
import com.dralaza.ourschoolbus.data.interfaces.IDataManager;
import com.dralaza.ourschoolbus.data.interfaces.IUserData;
import com.dralaza.ourschoolbus.data.module.UserDataRepositoryModule;
import com.dralaza.ourschoolbus.data.repository.UserRepository;

import static com.dralaza.ourschoolbus.constants.Constants.DEFAULT_BUS_ARRIVING_DISTANCE;

public class DataManager implements IDataManager {
    /**
     * Built during field initialization, before the constructor body runs, so it needs no Context;
     * each DataManager gets its own new UserRepository.
     */
    private IUserData userData = new UserDataRepositoryModule(new UserRepository());
    private IAppSessionData sessionData;

    /**
     * The context is used only to open the preferences file, so a null Context makes construction
     * fail inside SharedPreferencesManager.
     */
    public DataManager(Context context) {
        sessionData = new SharedPreferencesManager(context);
    }

    @Override
    public String getAuthToken() {
        return userData.getAuthToken();
    }

    @Override
    public void setAuthToken(@NonNull String token) {
        userData.setAuthToken(token);
    }

    @Override
    public void clearAuthToken() {
        userData.clearAuthToken();
    }

    @Override
    public String getUserRole() {
        return userData.getUserRole();
    }

    @Override
    public void setUserRole(@NonNull String userRole) {
        userData.setUserRole(userRole);
    }

    @Override
    public void clearUserRole() {
        userData.clearUserRole();
    }

    @Override
    public String getGCMToken() {
        return userData.getGCMToken();
    }

    @Override
    public void setGCMToken(String gcmToken) {
        userData.setGCMToken(gcmToken);
    }

    @Override
    public void clearGCMToken() {
        userData.clearGCMToken();
    }

    @Override
    public void clearData() {
        userData.clearData();
        sessionData.clearSessionData();
    }

    @Override
    public double getBusArrivingNotifyDistance() {
        // A stored 0 is treated as unset: if 0 was saved this returns 500, while a saved 300
        // returns 300. A missing key already yields 500 from SharedPreferencesManager, so this
        // check only matters for an explicit 0.
        return sessionData.getBusArrivingNotifyDistance() == 0 ? DEFAULT_BUS_ARRIVING_DISTANCE : sessionData.getBusArrivingNotifyDistance();
    }

    @Override
    public void updateBusArrivingNotifyDistance(double increment) {
        // The argument replaces the stored distance instead of adding to it, and its fraction is
        // dropped: 250.9 is saved as 250.
        sessionData.updateBusArrivingNotifyDistance(increment);
    }

    @Override
    public void updateNotifySettings(int newSettings) {
        sessionData.updateNotifySettings(newSettings);
    }

    @Override
    public int getNotifySettings() {
        return sessionData.getNotifySettings();
    }

    @Override
    public boolean dataSynchronized() {
        return sessionData.dataSynchronized();
    }

    @Override
    public void setSynchronizedState(boolean synchronizedState) {
        sessionData.setSynchronizedState(synchronizedState);
    }

    @Override
    public int getDriverSelectedRoute() {
        // Returns -1 when the driver has not picked a route, or after clearData.
        return sessionData.getDriverSelectedRoute();
    }

    @Override
    public void setDriverSelectedRoute(int driverSelectedRouteId) {
        sessionData.setDriverSelectedRoute(driverSelectedRouteId);
    }

    @Override
    public int getDriverSelectedBus() {
        // Returns -1 when no bus is selected, or after clearData.
        return sessionData.getDriverSelectedBus();
    }

    @Override
    public void setDriverSelectBus(int driverSelectedBusId) {
        sessionData.setDriverSelectBus(driverSelectedBusId);
    }

    @Override
    public void setTrafficMode(boolean isTrafficEnabled) {
        sessionData.setTrafficMode(isTrafficEnabled);
    }

    @Override
    public boolean getTrafficModeState() {
        return sessionData.getTrafficModeState();
    }

    @Override
    public boolean getSatelliteMode() {
        return sessionData.getSatelliteMode();
    }

    @Override
    public void setSatelliteMode(boolean isSatelliteEnabled) {
        sessionData.setSatelliteMode(isSatelliteEnabled);
    }

    @Override
    public void setFollowMode(boolean isFollowEnabled) {
        sessionData.setFollowMode(isFollowEnabled);
    }

    @Override
    public boolean isFollowMode() {
        return sessionData.isFollowMode();
    }

}
