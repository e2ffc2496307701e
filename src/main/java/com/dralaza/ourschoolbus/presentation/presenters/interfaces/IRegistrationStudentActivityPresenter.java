/*
 * Contract for a student registration screen's presenter: search schools by name, link a student
 * by id, or submit country, city, national id and a list of school ids.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IRegistrationStudentActivity;

import java.util.ArrayList;

public interface IRegistrationStudentActivityPresenter {

    void init(IRegistrationStudentActivity view);

    void searchSchoolRequest(String name);

    void linkingStudent(String studentId);


    /**
     * schoolId may hold several selected school ids for one student.
     */
    void registerRequestStudent(String country, String city, ArrayList<String> schoolId, String natId);
}
