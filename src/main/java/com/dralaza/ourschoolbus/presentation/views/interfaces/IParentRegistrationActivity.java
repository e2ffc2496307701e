/*
 * Contract for the parent sign-up screen: a caller reads the raw form fields and the terms check
 * box, sends a message back to each field through its set...Error method, and supplies school
 * search results.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dralaza.ourschoolbus.models.APISearchSchoolModel;

import java.util.List;

public interface IParentRegistrationActivity extends IBaseActivity {

    CheckBox getCheckBox();

    EditText getName();

    EditText getPhone();

    EditText getEmail();

    EditText getPassword();

    EditText getRetypePassword();

    void setEmailError(String message);

    void setNameError(String message);

    void setPhoneError(String message);

    void setPasswordError(String message);

    void setRetypePasswordError(String message);

    void setTermsConditionsError(String message);

    void setSearchSchoolResult(List<APISearchSchoolModel> schoolModels);

    /**
     * finishActivity is passed with the dialog to say whether the screen should close.
     */
    void showInfoDialog(String title, String message, boolean finishActivity);

}
