/*
 * Presenter contract for a student requests list: init binds the view, requests are loaded,
 * deleted or refreshed by child id, and onDestroy is a hook.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentRequestsFragment;

public interface IStudentRequestsFragmentPresenter {

    void init(IStudentRequestsFragment view);

    void getRequestsStudent();

    void deleteRequestStudent(String childIdForDeleting);

    void refreshRequest(String childId);

    void onDestroy();
}
