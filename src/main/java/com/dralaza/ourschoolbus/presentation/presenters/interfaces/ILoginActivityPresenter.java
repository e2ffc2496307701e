package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ILoginActivity;

public interface ILoginActivityPresenter {

    void init(ILoginActivity view);

    /**
     * userType is passed as a string, and all three arguments must be non-null.
     */
    void login(@NonNull String email,
               @NonNull String password,
               @NonNull String userType);

    void startRegistrationService();
}
