package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Google Geocoding reply; only the formatted address of each result is read.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIGoogleGeocodeModel {

    @SerializedName("results")
    private List<Result> addressList;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Result {
        @SerializedName("formatted_address")
        private String formattedAddress;
    }
}
