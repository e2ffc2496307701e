/*
 * Presenter contract for a student status screen: init binds the view, plus two argument-free
 * actions, registerStudent and addStudent.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentStatusFragment;

public interface IStudentStatusFragmentPresenter {

    void init(IStudentStatusFragment view);

    void registerStudent();

    void addStudent();
}
