/*
 * Contract for the reset password screen: both password fields are read and given errors, and
 * isFinished is passed with the dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.EditText;

public interface IResetPasswordActivity extends IBaseActivity {

    EditText getNewPassword();

    EditText getRetypePassword();

    void setNewPasswordError(String message);

    void setRetypePasswordError(String message);

    void showInfoDialog(String title, String message, boolean isFinished);
}
