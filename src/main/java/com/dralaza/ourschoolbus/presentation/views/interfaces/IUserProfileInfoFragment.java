package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.models.APIUserModel;

public interface IUserProfileInfoFragment extends IBaseFragment {

    void setUserProfileInfo(@NonNull APIUserModel userModel);

    /**
     * Message comes before title here, the reverse of the other showInfoDialog methods.
     */
    void showInfoDialog(@NonNull String message, @NonNull String title);
}
