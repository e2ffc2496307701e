package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IForgotPasswordActivity;

public interface IForgotPasswordActivityPresenter {

    void init(IForgotPasswordActivity view);

    /**
     * Both the email and user_type must be non-null.
     */
    void sendRecoveryClick(@NonNull String email,@NonNull String user_type);
}
