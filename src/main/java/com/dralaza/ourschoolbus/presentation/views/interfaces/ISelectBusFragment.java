/*
 * Contract for the bus selection fragment: a caller hands over the bus list as an ArrayList and
 * can show info dialogs.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.models.APIBusModel;

import java.util.ArrayList;

public interface ISelectBusFragment extends IBaseFragment {

    void showInfoDialog(String title, String message);

    void setBusesList(ArrayList<APIBusModel> busesList);
}
