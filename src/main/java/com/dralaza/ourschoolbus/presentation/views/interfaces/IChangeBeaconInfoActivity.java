/*
 * View contract for a form that edits a child's details together with beacon fields (UUID, major
 * and minor) and a map location. Presenters read the raw EditText fields and their
 * TextInputLayouts, report per-field validation errors through the set…Error methods, and pass a
 * ChildModel to clearChanges. Location flows both ways: setAddress and setMarkerPosition push it
 * into the view, while getStudentLat and getStudentLng read it back.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.ChildModel;

public interface IChangeBeaconInfoActivity extends IBaseActivity {

    void isShowDoneButton(boolean isShow);

    void setNameError(String errorMessage);

    void setEmailError(String errorMessage);

    void setPhoneError(String errorMessage);

    void setNatIdError(String errorMessage);

    void setUuidError(String errorMessage);

    void setMajorError(String errorMessage);

    void setMinorError(String errorMessage);

    void showRegisterDialog(String message);

    EditText getName();

    EditText getNatId();

    EditText getPhone();

    EditText getEmail();

    EditText getUuid();

    EditText getMajor();

    EditText getMinor();

    TextInputLayout getNameInputLayout();

    TextInputLayout getNatIdInputLayout();

    TextInputLayout getPhoneInputLayout();

    TextInputLayout getEmailInputLayout();

    TextInputLayout getUuidInputLayout();

    TextInputLayout getMajorInputLayout();

    TextInputLayout getMinorInputLayout();

    void showInfoDialog(String title, String message, boolean needFinish);

    void clearChanges(ChildModel child);

    /**
     * The address text arrives with its coordinates, which are strings, not numbers.
     */
    void setAddress(String address, String latitude, String longitude);

    void setMarkerPosition(LatLng studentLatLng);

    /**
     * Returns the latitude as a String, matching the string coordinates that setAddress receives.
     * getStudentLng does the same for longitude.
     */
    String getStudentLat();

    String getStudentLng();
}
