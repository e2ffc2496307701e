/*
 * Contract for the main map activity's presenter, which handles navigation and drawer state, GPS
 * enabling, permissions, logout, notification bundles, opening the store, and entering and leaving
 * profile edit and password change flows.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.os.Bundle;
import android.view.MenuItem;

import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.views.fragments.IDrawerListener;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IMainMapActivity;

public interface IMainMapActivityPresenter {

    void init(IMainMapActivity view);

    void onNavigationItemSelected(MenuItem item);

    void destroy();

    void gpsEnableDialog();

    void gpsIsEnabled(boolean gpsEnabled);

    void setDrawerListener(IDrawerListener drawerListener);

    void logout();

    void parentsOfStudent(ChildModel model);

    void handleNotificationBundle(Bundle notificationExtra);

    /**
     * UserProfileInfoFragmentPresenterImpl calls this with its cached profile, and only when that
     * profile is non-null.
     */
    void enableEditMode(APIUserModel userModel);

    void goToStore();

    void checkPermissions();

    void drawerState(boolean isOpened);

    void doneChangePassword();

    void doneEditMode();
}
