/*
 * Implements IUserData over a UserRepository that is treated as holding one UserModel. Every
 * getter reads querySingle(null), and every setter or clear loads that model, changes one field
 * and writes the whole model back with update. Clearing a value stores null in its field, while
 * clearData asks the repository to remove the record.
 */
package com.dralaza.ourschoolbus.data.module;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.interfaces.IUserData;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.model.UserModel;

public class UserDataRepositoryModule implements IUserData {

    /**
     * The only state; all reads and writes go through this repository.
     */
    private UserRepository userRepository;

    public UserDataRepositoryModule(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public String getAuthToken() {
        // The result of querySingle(null) is used directly, so this and every other method that
        // reads the model throws NullPointerException if the repository returns null.
        return userRepository.querySingle(null).getAuthToken();
    }

    @Override
    public void setAuthToken(@NonNull String authToken) {
        // Read-modify-write: because the full model goes back to update, fields other than the one
        // changed keep their stored values.
        UserModel model = userRepository.querySingle(null);
        model.setAuthToken(authToken);
        userRepository.update(model);
    }

    @Override
    public void clearAuthToken() {
        UserModel model = userRepository.querySingle(null);
        // Clearing nulls one field and leaves the record in place, so the role, GCM token and
        // distance survive.
        model.setAuthToken(null);
        userRepository.update(model);
    }

    @Override
    public String getUserRole() {
        return userRepository.querySingle(null).getUserRole();
    }

    @Override
    public void setUserRole(@NonNull String userRole) {
        UserModel model = userRepository.querySingle(null);
        model.setUserRole(userRole);
        userRepository.update(model);
    }

    @Override
    public void clearUserRole() {
        UserModel model = userRepository.querySingle(null);
        model.setUserRole(null);
        userRepository.update(model);
    }

    @Override
    public String getGCMToken() {
        return userRepository.querySingle(null).getGcmToken();
    }

    @Override
    public void setGCMToken(String gcmToken) {
        UserModel model = userRepository.querySingle(null);
        model.setGcmToken(gcmToken);
        userRepository.update(model);
    }

    @Override
    public void clearGCMToken() {
        UserModel model = userRepository.querySingle(null);
        model.setGcmToken(null);
        userRepository.update(model);
    }

    @Override
    public void clearData() {
        // Removes the record as a whole, unlike the clear methods, which each null a single field.
        userRepository.remove(null);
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
        // The distance lives in UserModel's notifyDistance field, the same field
        // updateBusArrivingNotifyDistance writes.
        return userRepository.querySingle(null).getNotifyDistance();
    }

    @Override
    public void updateBusArrivingNotifyDistance(double distance) {
        UserModel model = userRepository.querySingle(null);
        model.setNotifyDistance(distance);
        userRepository.update(model);
    }
}
