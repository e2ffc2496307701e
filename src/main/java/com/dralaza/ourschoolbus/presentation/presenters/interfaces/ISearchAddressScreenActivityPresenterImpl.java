package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ISearchAddressScreenActivityView;

/**
 * An interface despite the Impl suffix; init binds the view before any search runs.
 */
public interface ISearchAddressScreenActivityPresenterImpl {

    void init(ISearchAddressScreenActivityView view);

    /**
     * Every argument is annotated non-null, so callers pass an empty string rather than null.
     */
    void getAddressesByName(@NonNull String filterString, @NonNull String session, @NonNull String filterType);

    void getPlaceDetails(@NonNull String placeId, @NonNull String sessionToken);
}
