/*
 * Contract for the profile info fragment: the user model, dialog title and message are all marked
 * non-null, so callers must not pass null.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.models.APIUserModel;

public interface IUserProfileInfoFragment extends IBaseFragment {

    void setUserProfileInfo(@NonNull APIUserModel userModel);

    void showInfoDialog(@NonNull String title, @NonNull String message);
}
