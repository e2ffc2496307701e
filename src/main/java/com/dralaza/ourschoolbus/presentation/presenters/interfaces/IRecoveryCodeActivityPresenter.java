package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IRecoveryCodeActivity;

public interface IRecoveryCodeActivityPresenter {

    void init(IRecoveryCodeActivity view);

    void sendRecoveryClick(@NonNull String phone);

    /**
     * Takes the phone together with the recovery code to check.
     */
    void resetPasswordCode(String phone,String code);
}
