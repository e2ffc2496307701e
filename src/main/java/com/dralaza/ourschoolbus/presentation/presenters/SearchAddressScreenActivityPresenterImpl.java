package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISearchAddressScreenActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISearchAddressScreenActivityView;

/**
 * Presenter that forwards place lookups to API and passes successful responses to the view; it
 * hides the progress again on any other answer or a failed request.
 */
public class SearchAddressScreenActivityPresenterImpl implements ISearchAddressScreenActivityPresenter {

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
                    // Details are delivered only for status 200; the progress dialog is hidden on
                    // any answer or failure.
                    view.hideProgressDialog();
                    if(placeDetailsModelResponse.code() == 200 ){
                        view.finishGetPlaceDeatails(placeDetailsModelResponse.body());
                    }
                }, throwable -> view.hideProgressDialog());
    }

    @Override
    public void getAddressesByName(@NonNull String query, @NonNull String apiKey, @NonNull String language) {
        view.showProgressDialog();
        API.getInstance().getSuggestedAddresses(query, apiKey, language)
                .subscribe(googleAutocompleteResponseModelResponse -> {
                    // Suggestions reach the view only for status 200; the dialog is hidden on any
                    // answer or failure.
                    view.hideProgressDialog();
                    if (googleAutocompleteResponseModelResponse.code() == 200) {
                        view.showAddressesResults(googleAutocompleteResponseModelResponse.body());
                    }
                }, throwable -> view.hideProgressDialog());
    }
}
