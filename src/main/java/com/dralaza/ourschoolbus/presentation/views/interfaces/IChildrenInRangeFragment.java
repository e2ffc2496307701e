/*
 * Fragment view for students in range: presenters push either a list through setStudentsInRange or
 * the empty case through setEmptyStudentResult, and can show a refresh button or an info dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

import java.util.List;

public interface IChildrenInRangeFragment extends IBaseFragment {
    void showInfoDialog(String title, String message);

    void showRefreshButton();

    void setStudentsInRange(List<ChildModel> children);

    void setEmptyStudentResult();
}
