/*
 * Presenter contract for picking a bus: init binds the view, getBusesList loads the choices, and
 * onItemClick receives the chosen APIBusModel.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectBusFragment;

public interface ISelectBusFragmentPresenter {

    void init(final ISelectBusFragment view);

    void getBusesList();

    void onItemClick(APIBusModel bus);
}
