/*
 * View contract for editing the user profile. It holds name, phone and email fields with their
 * input layouts and error setters, a done-button toggle, a photo, and setUserInfo to fill the form
 * from an APIUserModel.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dralaza.ourschoolbus.models.APIUserModel;

public interface IEditUserProfileActivity extends IBaseActivity {

    void isShowDoneButton(boolean isShow);

    void setNameError(String errorMessage);

    void setEmailError(String errorMessage);

    void setPhoneError(String errorMessage);

    EditText getName();

    EditText getPhone();

    EditText getEmail();

    TextInputLayout getNameInputLayout();

    TextInputLayout getPhoneInputLayout();

    TextInputLayout getEmailInputLayout();

    void showErrorMessage(String errorMessage);

    void showInfoDialog(String title, String message, boolean needFinish);

    void setUserInfo(APIUserModel userModel);

    void setupUserPhoto(Uri photoUri);

}
