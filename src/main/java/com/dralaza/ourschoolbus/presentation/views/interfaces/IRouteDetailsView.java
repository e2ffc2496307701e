/*
 * Contract for the route details screen: one info dialog, with an isFinish flag passed alongside.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

public interface IRouteDetailsView extends IBaseActivity {

    void showInfoDialog(String title, String message, boolean isFinish);
}
