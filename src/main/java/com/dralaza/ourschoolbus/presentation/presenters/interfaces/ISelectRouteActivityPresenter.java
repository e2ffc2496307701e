/*
 * Presenter contract for choosing a route: init binds the view, routes load by bus id, a route id
 * is chosen for a Bus, and activity results are passed in.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.content.Intent;

import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectRouteActivity;

public interface ISelectRouteActivityPresenter {

    void init(final ISelectRouteActivity view);

    void getRoutesList(int busId);

    void selectRouteWithIdForBus(int routeId, Bus bus);

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
