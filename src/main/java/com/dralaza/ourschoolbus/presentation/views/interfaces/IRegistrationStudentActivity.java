/*
 * Contract for the student registration screen: a caller reads the city and NatId fields, sets
 * their errors and the school error, and supplies school search results. It then shows an info
 * dialog, a register prompt, the form for a NatId and schoolId, or a link request with a code.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.widget.EditText;

import com.dralaza.ourschoolbus.models.APISearchSchoolModel;

import java.util.List;

public interface IRegistrationStudentActivity extends IBaseActivity {

    EditText getCity();

    EditText getNatId();

    void setSchoolError(String message);

    void setCityError(String message);

    void setNatIdError(String message);

    void setSearchSchoolResult(List<APISearchSchoolModel> schoolModels);

    void showInfoDialog(String title, String message);

    void showRegisterDialog(String message);

    void showRegistrationForm(String natId, String schoolId);

    void showLinkRequestDialog(String message, String code);


}
