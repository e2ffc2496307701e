/*
 * Contract for a reset-password screen's presenter; the phone, code, new password and its retyped
 * copy are all non-null strings.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IResetPasswordActivity;

public interface IResetPasswordActivityPresenter {

    void init(IResetPasswordActivity view);

    void resetPassword(@NonNull String phone,
                       @NonNull String code,
                       @NonNull String newPassword,
                       @NonNull String retypePassword);
}
