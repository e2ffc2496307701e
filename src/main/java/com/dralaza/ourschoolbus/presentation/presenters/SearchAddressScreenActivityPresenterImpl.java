package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISearchAddressScreenActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISearchAddressScreenActivityView;

/**
 * Presenter that forwards place lookups to API and passes successful responses to the view.
 */
public class SearchAddressScreenActivityPresenterImpl implements ISearchAddressScreenActivityPresenterImpl {

    private ISearchAddressScreenActivityView view;

    @Override
    public void init(ISearchAddressScreenActivityView view) {
        this.view = view;
    }

    @Override
    public void getPlaceDetails(@NonNull String placeId, @NonNull String apiKey) {
        view.showProgressDialog();
        API.getInstance().getPlaceDetails(placeId, apiKey)
                .subscribe(placeDetailsModelResponse -> {
                    // Details are delivered, and the progress dialog hidden, only for status 200.
                    if(placeDetailsModelResponse.code() == 200 ){
                        view.hideProgressDialog();
                        view.finishGetPlaceDeatails(placeDetailsModelResponse.body());
                    }
                });
    }

    @Override
    public void getAddressesByName(@NonNull String query, @NonNull String apiKey, @NonNull String language) {
        view.showProgressDialog();
        API.getInstance().getSuggestedAddresses(query, apiKey, language)
                .subscribe(googleAutocompleteResponseModelResponse -> {
                    // Suggestions reach the view only for status 200, and the dialog is hidden in
                    // the same branch.
                    if (googleAutocompleteResponseModelResponse.code() == 200) {
                        view.hideProgressDialog();
                        view.showAddressesResults(googleAutocompleteResponseModelResponse.body());
                    }
                });
    }
}
