/*
 * Contract for a parent map presenter: init, onMapReady, onDestroy and a StudentFilter selection,
 * without the route methods.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.model.StudentFilter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentMapFragment;

public interface IParentMapPresenter {

    void init(IParentMapFragment view);

    void onMapReady();

    void onDestroy();

    void childFilterSelected(StudentFilter filter);
}
