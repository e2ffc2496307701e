/*
 * Declares storage of the auth token, user role and GCM token, each with get, set and clear, plus
 * the bus-arrival notify distance and one call that clears every stored preference.
 */
package com.dralaza.ourschoolbus.data.interfaces;

import android.support.annotation.NonNull;

public interface ISharedPreferencesManager {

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

    void clearSharedPreferences();
}
