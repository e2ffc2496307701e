/*
 * View contract for the change-password fragment: presenters read the old, new and retyped
 * password fields, set an error on each, hide the keyboard and show an info dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.EditText;

public interface IChangePasswordFragment extends IBaseFragment {

    void setOldPasswordError(String errorMessage);

    void setNewPasswordError(String errorMessage);

    void setRetypePasswordError(String errorMessage);

    EditText getOldPassword();

    EditText getNewPassword();

    EditText getRetypePassword();

    void hideSoftwareKeyboard();

    void showInfoDialog(String title, String message, boolean needFinish);

}
