/*
 * Presenter contract for the address search screen: look up addresses matching typed text, then
 * fetch details of one chosen place by its id.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ISearchAddressScreenActivityView;

/**
 * init binds the view before any search runs.
 */
public interface ISearchAddressScreenActivityPresenter {

    void init(ISearchAddressScreenActivityView view);

    void getAddressesByName(@NonNull String query, @NonNull String apiKey, @NonNull String language);

    /**
     * The placeId comes from a result of the name search.
     */
    void getPlaceDetails(@NonNull String placeId, @NonNull String apiKey);
}
