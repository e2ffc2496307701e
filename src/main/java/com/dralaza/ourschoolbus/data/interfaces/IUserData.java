/*
 * Declares the user's stored credentials and preferences: auth token, user role and GCM token with
 * get, set and clear, the bus-arrival notify distance, an integer notify-settings value, and
 * clearData to wipe them.
 */
package com.dralaza.ourschoolbus.data.interfaces;

import android.support.annotation.NonNull;

public interface IUserData {
    String getAuthToken();

    void setAuthToken(@NonNull String authToken);

    void clearAuthToken();

    String getUserRole();

    void setUserRole(@NonNull String userRole);

    void clearUserRole();

    double getBusArrivingNotifyDistance();

    void updateBusArrivingNotifyDistance(double value);

    String getGCMToken();

    void setGCMToken(String gcmToken);

    void clearGCMToken();

    int getNotifySettings();

    void updateNotifySettings (int value);

    void clearData();
}
