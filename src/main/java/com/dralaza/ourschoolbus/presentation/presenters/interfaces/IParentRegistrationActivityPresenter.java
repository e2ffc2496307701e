/*
 * Contract for a parent registration screen's presenter: search schools by a name string, then
 * submit the user's details with the password entered twice and the chosen schools.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentRegistrationActivity;

import java.util.ArrayList;

public interface IParentRegistrationActivityPresenter {

    void init(IParentRegistrationActivity view);

    void searchSchoolRequest(String name);

    /**
     * No argument is annotated non-null. schools holds one entry per selected school.
     */
    void sendRegistrationRequest(String name, String email, String phoneCode, String phoneNumber,
                                 String password,
                                 String retypePassword, ArrayList<String> schools);
}
