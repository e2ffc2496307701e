/*
 * Contract for a map fragment's presenter; it declares the same lifecycle and route methods as
 * IDriverMapPresenter and adds childFilterSelected, which takes a StudentFilter.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.model.StudentFilter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IMapFragment;

public interface IMapFragmentPresenter {

    void init(IMapFragment view);

    void onMapReady();

    void checkDriverSelectedRoute();

    void startMovingAlongRoute();

    void finishMovingAlongRoute();

    void onDestroy();

    void childFilterSelected(StudentFilter filter);
}
