package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IForgotPasswordActivity;

public interface IForgotPasswordActivityPresenter {

    void init(IForgotPasswordActivity view);

    /**
     * Both the phone code and the phone number must be non-null.
     */
    void sendRecoveryClick(@NonNull String phoneCode,@NonNull String phoneNumber);
}
