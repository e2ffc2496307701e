/*
 * Contract for the address search screen; it extends no base view, so it declares its own progress
 * dialog calls, and autocomplete results and place details arrive as non-null models.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.network.model.GoogleAutocompleteResponseModel;
import com.dralaza.ourschoolbus.data.network.model.PlaceDetailsModel;

public interface ISearchAddressScreenActivityView {

    void showProgressDialog();

    void hideProgressDialog();

    void showAddressesResults(@NonNull GoogleAutocompleteResponseModel responseModel);

    void finishGetPlaceDeatails(@NonNull PlaceDetailsModel detailsModel);
}
