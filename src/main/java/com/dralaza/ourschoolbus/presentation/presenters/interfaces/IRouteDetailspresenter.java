/*
 * Contract for a route details presenter: bind the view, then select a route by int id together
 * with a Bus.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRouteDetailsView;

public interface IRouteDetailspresenter {
    public void init(IRouteDetailsView view);
    public void selectRouteAndBus(int routeId, Bus bus);
}
