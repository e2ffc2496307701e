package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IRegistrationStudentActivity;

import java.util.ArrayList;

public interface IRegistrationStudentActivityPresenter {

    void init(IRegistrationStudentActivity view);

    void searchSchoolRequest(String name);

    void linkingStudent(String email);


    /**
     * emailsList may hold several emails for one student.
     */
    void registerRequestStudent(String childName, String phone_number, ArrayList<String> emailsList, String school);
}
