/*
 * Contract for the student requests fragment: a caller shows the children as a ChildModel list or
 * reports through an info dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

import java.util.ArrayList;

public interface IStudentRequestsFragment extends IBaseFragment {

    void showInfoDialog(String title, String message);

    void showStudentList(ArrayList<ChildModel> children);
}
