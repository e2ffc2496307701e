/*
 * Activity view for password recovery that exposes a phone field, an email error setter and an
 * info dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.EditText;

public interface IForgotPasswordActivity extends IBaseActivity {

    EditText getPhone();

    void setEmailError(String errorMessage);

    void showInfoDialog(String title, String message);
}
