/*
 * Declares Retrofit calls to the Google Maps geocoding and Places endpoints. Each call emits the
 * whole HTTP response through an RxJava Observable, so status codes stay visible. The two geocode
 * calls send no key parameter, while the Places calls pass one explicitly.
 */
package com.dralaza.ourschoolbus.data.network.retrofit;

import com.dralaza.ourschoolbus.data.network.model.APIGoogleGeocodeModel;
import com.dralaza.ourschoolbus.data.network.model.GoogleAutocompleteResponseModel;
import com.dralaza.ourschoolbus.data.network.model.PlaceDetailsModel;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface IGoogleMapAPI
{
    /**
     * This call and getGpsPosition share an endpoint: latlng asks for reverse geocoding of a
     * coordinate string, and address asks for forward geocoding.
     */
    @GET("/maps/api/geocode/json")
    Observable<Response<APIGoogleGeocodeModel>> getGeoCode(@Query("latlng") String latLng);
    @GET("/maps/api/geocode/json")
    Observable<Response<APIGoogleGeocodeModel>> getGpsPosition(@Query("address") String address);
    @GET("/maps/api/place/autocomplete/json")
    Observable<Response<GoogleAutocompleteResponseModel>> getSuggestedAddresses(@Query("input") String address, @Query("key") String apiKey, @Query("language") String language);
    @GET("/maps/api/place/details/json")
    Observable<Response<PlaceDetailsModel>> getPlaceDetails(@Query("placeid") String placeId, @Query("key") String apiKey);
}
