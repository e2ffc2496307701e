/*
 * Contract for the route selection screen: the route list arrives through seRoutesList, and info
 * dialogs report messages.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.models.APIRouteListModel;

import java.util.ArrayList;

public interface ISelectRouteActivity extends IBaseActivity {

    void showInfoDialog(String title, String message);

    void seRoutesList(ArrayList<APIRouteListModel> routesList);
}
