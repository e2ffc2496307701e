package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ILoginActivity;

public interface ILoginActivityPresenter {

    void init(ILoginActivity view);

    /**
     * The phone code and number are passed apart, and all three arguments must be non-null.
     */
    void login(@NonNull String phoneCode,
               @NonNull String phoneNumber,
               @NonNull String password);

    void startRegistrationService();
}
