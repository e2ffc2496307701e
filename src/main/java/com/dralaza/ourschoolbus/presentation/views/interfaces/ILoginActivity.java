/*
 * Login screen view: presenters read the login and password fields, set an error on either one and
 * show an info dialog. Progress and finish repeat base activity declarations.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.EditText;

public interface ILoginActivity extends IBaseActivity {

    EditText getLogin();

    EditText getPassword();

    void setLoginError(String errorMessage);

    void setPasswordError(String errorMessage);

    void showProgress();

    void hideProgress();

    void finish();

    void showInfoDialog(String title, String message);
}
