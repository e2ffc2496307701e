package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentRegistrationActivity;

import java.util.ArrayList;

public interface IParentRegistrationActivityPresenter {

    void init(IParentRegistrationActivity view);

    void searchSchoolRequest(String name);

    /**
     * No argument is annotated non-null. childCodeList holds one entry per child code.
     */
    void sendRegistrationRequest(String name, String surname, String email, String phoneCode,
                                 String phoneNumber,
                                 String schoolId, ArrayList<String> childCodeList);
}
