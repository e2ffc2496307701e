/*
 * Stores app session settings in a private SharedPreferences file, opened once in the constructor
 * and edited through one Editor kept for the object's lifetime. Each setter puts one value and
 * calls apply, which updates the in-memory copy at once and writes to disk in the background, so a
 * getter called right after sees the new value. Getters supply defaults when a key is absent:
 * false for flags, -1 for ids and the version code, 0 for notify settings, and
 * DEFAULT_BUS_ARRIVING_DISTANCE for the distance.
 */
package com.dralaza.ourschoolbus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dralaza.ourschoolbus.data.interfaces.IAppSessionData;

import static com.dralaza.ourschoolbus.constants.Constants.DEFAULT_BUS_ARRIVING_DISTANCE;
import static com.dralaza.ourschoolbus.constants.Constants.DISTANCE_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.DRIVER_BUS_ID_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.DRIVER_ROUTE_ID_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.FOLLOW_MODE_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.NOTIFY_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.RECENT_APP_VERSION_ON_WEB;
import static com.dralaza.ourschoolbus.constants.Constants.SATELLITE_MODE_KEY;
import static com.dralaza.ourschoolbus.constants.Constants.SHOW_UPDATES_NOTIFICATION;
import static com.dralaza.ourschoolbus.constants.Constants.TRAFFIC_MODE_KEY;

public class SharedPreferencesManager implements IAppSessionData {
    private static final String TAG = SharedPreferencesManager.class.getSimpleName();

    /**
     * File name passed to getSharedPreferences; renaming it opens a different, empty file, so
     * saved settings would no longer be read.
     */
    private static final String APP_SHARED_PREFERENCES_KEY = "school_bus_app_key";
    /**
     * The only preference key declared here rather than in Constants.
     */
    private static final String SYNC_STATE_KEY = "sync state";

    /**
     * One editor is reused by every setter. Each put or clear on it is immediately followed by
     * apply, so no pending edits carry over between calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(APP_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public boolean dataSynchronized() {
        return preferences.getBoolean(SYNC_STATE_KEY, false);
    }

    @Override
    public void setSynchronizedState(boolean synchronizedState) {
        editor.putBoolean(SYNC_STATE_KEY, synchronizedState).apply();
    }

    @Override
    public void clearSessionData() {
        // Removes every key in this file, including the sync flag and the version and update
        // entries, so later reads fall back to their defaults.
        editor.clear().apply();
    }

    @Override
    public void updateBusArrivingNotifyDistance(double increment) {
        // The cast truncates toward zero, so 499.7 is stored as 499; doubles outside int range
        // saturate at Integer.MAX_VALUE or Integer.MIN_VALUE.
        editor.putInt(DISTANCE_KEY, (int) increment).apply();
    }

    @Override
    public double getBusArrivingNotifyDistance() {
        // Widened to double on return; a missing key yields 500 through the default argument.
        return preferences.getInt(DISTANCE_KEY, DEFAULT_BUS_ARRIVING_DISTANCE);
    }

    @Override
    public void updateNotifySettings(int newSettings) {
        editor.putInt(NOTIFY_KEY, newSettings).apply();
    }

    @Override
    public int getNotifySettings() {
        // Defaults to 0 when never set.
        return preferences.getInt(NOTIFY_KEY, 0);
    }

    @Override
    public int getDriverSelectedRoute() {
        return preferences.getInt(DRIVER_ROUTE_ID_KEY, -1);
    }

    @Override
    public void setDriverSelectedRoute(int driverSelectedRouteId) {
        editor.putInt(DRIVER_ROUTE_ID_KEY, driverSelectedRouteId).apply();
        // Because apply updates the in-memory map synchronously, the logged value is the one just
        // put. These logs use the literal string "TAG" as their tag.
        Log.i("TAG", "Stored route id =" + preferences.getInt(DRIVER_ROUTE_ID_KEY, -1));
    }

    @Override
    public int getDriverSelectedBus() {
        return preferences.getInt(DRIVER_BUS_ID_KEY, -1);
    }

    @Override
    public void setDriverSelectBus(int driverSelectedBusId) {
        editor.putInt(DRIVER_BUS_ID_KEY, driverSelectedBusId).apply();
        Log.i("TAG", "Stored bus id =" + preferences.getInt(DRIVER_BUS_ID_KEY, -1));
    }

    @Override
    public void setTrafficMode(boolean isTrafficEnabled) {
        editor.putBoolean(TRAFFIC_MODE_KEY, isTrafficEnabled).apply();
        Log.i("TAG", "Stored traffic mode =" + preferences.getBoolean(TRAFFIC_MODE_KEY, false));
    }

    @Override
    public boolean getTrafficModeState() {
        return preferences.getBoolean(TRAFFIC_MODE_KEY,false);
    }

    @Override
    public boolean getSatelliteMode() {
        return preferences.getBoolean(SATELLITE_MODE_KEY,false);
    }

    @Override
    public void setSatelliteMode(boolean isSatelliteEnabled) {
        editor.putBoolean(SATELLITE_MODE_KEY, isSatelliteEnabled).apply();
        Log.i("TAG", "Stored satellite mode =" + preferences.getBoolean(SATELLITE_MODE_KEY, false));
    }

    @Override
    public boolean isFollowMode() {
        return preferences.getBoolean(FOLLOW_MODE_KEY,false);
    }

    @Override
    public void setFollowMode(boolean isFollowEnabled) {
        editor.putBoolean(FOLLOW_MODE_KEY, isFollowEnabled).apply();
        Log.i("TAG", "Stored fallow mode =" + preferences.getBoolean(FOLLOW_MODE_KEY, false));
    }

    public void setRecentAppVersionOnWeb(int recentVersionCode){
        editor.putInt(RECENT_APP_VERSION_ON_WEB, recentVersionCode).apply();
        Log.i("TAG", "Stored version code =" + preferences.getInt(RECENT_APP_VERSION_ON_WEB, -1));
    }

    public int getRecentAppVersionOnWeb(){
        // -1 means no version code has been stored yet.
        return preferences.getInt(RECENT_APP_VERSION_ON_WEB,-1);
    }

    public boolean needShowUpdatesNotification(){
        // Returns false until setShowUpdatesNotification(true) runs, and false again after
        // clearSessionData.
        return preferences.getBoolean(SHOW_UPDATES_NOTIFICATION, false);
    }

    public void setShowUpdatesNotification(boolean show){
        editor.putBoolean(SHOW_UPDATES_NOTIFICATION, show).apply();
        Log.i("TAG", "Stored need notify =" + preferences.getBoolean(SHOW_UPDATES_NOTIFICATION, false));
    }
}
