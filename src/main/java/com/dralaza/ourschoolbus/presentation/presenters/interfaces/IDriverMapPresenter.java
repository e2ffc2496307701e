/*
 * Contract for a driver map presenter: bind the view, react to map readiness, check the selected
 * route, start and finish moving along it, and clean up.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IDriverMapFragment;

public interface IDriverMapPresenter {

    void init(IDriverMapFragment view);

    void onMapReady();

    void checkDriverSelectedRoute();

    void startMovingAlongRoute();

    void finishMovingAlongRoute();

    void onDestroy();
}
