/*
 * Implements IUserData by forwarding the auth token, user role, GCM token and bus-arrival distance
 * calls straight to an ISharedPreferencesManager given in the constructor. The class keeps no
 * values of its own, so every read returns whatever that manager last stored.
 */
package com.dralaza.ourschoolbus.data.module;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.interfaces.ISharedPreferencesManager;
import com.dralaza.ourschoolbus.data.interfaces.IUserData;

public class UserDataModule implements IUserData {

    /**
     * Set once by the constructor; a null manager makes every delegating method throw
     * NullPointerException on first use.
     */
    private ISharedPreferencesManager preferencesManager;

    public UserDataModule(ISharedPreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    @Override
    public String getAuthToken() {
        return preferencesManager.getAuthToken();
    }

    @Override
    public void setAuthToken(@NonNull String authToken) {
        preferencesManager.setAuthToken(authToken);
    }

    @Override
    public void clearAuthToken() {
        preferencesManager.clearAuthToken();
    }

    @Override
    public String getUserRole() {
        return preferencesManager.getUserRole();
    }

    @Override
    public void setUserRole(@NonNull String userRole) {
        preferencesManager.setUserRole(userRole);
    }

    @Override
    public void clearUserRole() {
        preferencesManager.clearUserRole();
    }

    @Override
    public String getGCMToken() {
        return preferencesManager.getGCMToken();
    }

    @Override
    public void setGCMToken(String gcmToken) {
        preferencesManager.setGCMToken(gcmToken);
    }

    @Override
    public void clearGCMToken() {
        preferencesManager.clearGCMToken();
    }

    @Override
    public void clearData() {
        // Wipes the whole preferences store in one call instead of calling the three separate
        // clear methods above, so the stored notify distance goes with it.
        preferencesManager.clearSharedPreferences();
    }

    @Override
    public int getNotifySettings() {
        return 0;
    }

    @Override
    public void updateNotifySettings(int isNotify) {

    }

    @Override
    public double getBusArrivingNotifyDistance() {
        // Read and written as a double, so the distance set through
        // updateBusArrivingNotifyDistance keeps its fractional part.
        return preferencesManager.getBusArrivingNotifyDistance();
    }

    @Override
    public void updateBusArrivingNotifyDistance(double distance) {
        preferencesManager.updateBusArrivingNotifyDistance(distance);
    }
}
