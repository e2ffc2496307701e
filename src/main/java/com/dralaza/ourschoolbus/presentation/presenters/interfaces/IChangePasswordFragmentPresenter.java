/*
 * Contract for a change-password screen's presenter: bind the view, submit old, new and retyped
 * passwords, all non-null, and finish the flow.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangePasswordFragment;

public interface IChangePasswordFragmentPresenter {
    void init(IChangePasswordFragment view);
    void changePassword(@NonNull String oldPassword,
                        @NonNull String newPassword,
                        @NonNull String retypePassword);

    void doneChangePassword();
}
