/*
 * Activity view that lists a student's parents as APIUserModel entries and shows info dialogs that
 * take a needFinish flag.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.models.APIUserModel;

import java.util.ArrayList;

public interface IContactWithParentsActivity extends IBaseActivity {
    void setParentsOfStudentList(ArrayList<APIUserModel> parents);

    void showInfoDialog(String title, String message, boolean needFinish);
}
