/*
 * Host activity view that swaps in content fragments, sets the action bar title and the user
 * header, hides navigation items by id, and handles logout, GPS mode and a version dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.support.v4.app.Fragment;

import com.dralaza.ourschoolbus.domain.model.UserModel;

public interface IMainMapActivity extends IBaseActivity {
    void setTitleActionBar(String title);

    void setUserProfileInfo(UserModel userModel);

    void setFragment(Fragment fragment);

    void showProgress();

    void hideProgress();

    void logout();

    void hideItem(int itemId);

    void displayDefaultItem(Fragment fragment, int item);

    void showInfoDialog(String title, String message, boolean needFinish);

    void startGpsMode();

    void showVersionDialog();
}
