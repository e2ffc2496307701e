/*
 * Contract for a parent-contacts screen's presenter; init takes the student id with the view, and
 * onClick receives the clicked View and list position.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.view.View;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IContactWithParentsActivity;

public interface IContactsWithParentsActivityPresenter {

    void init(IContactWithParentsActivity view, String studentId);

    void onClick(View v, int position);
}
