/*
 * Holds the Gson-parsed reply of a place details lookup: a result with the place's geometry and
 * its address components. Geometry nests a location whose latitude and longitude come from the lat
 * and lng keys. Each address component gives long and short names plus a list of type strings, and
 * the constants name type values such a list can hold, such as country, route, street number and
 * postal code.
 */
package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlaceDetailsModel {

    public static final String COUNTRY_TYPE = "country";
    public static final String ADMINISTRATIVE_AREA_TYPE = "locality";
    public static final String ROUTE_TYPE = "route";
    public static final String HOUSE_NUMBER_TYPE = "street_number";
    public static final String BUILDING_TYPE = "building_number";
    public static final String POST_CODE_TYPE = "postal_code";

    @SerializedName("result")
    private Result result;


    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class Result {
        @SerializedName("geometry")
        private Geometry geometry;
        @SerializedName("address_components")
        private ArrayList<AddressComponents> addressComponents;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class Geometry {
        @SerializedName("location")
        private Location location;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class AddressComponents {
        @SerializedName("long_name")
        private String longName;
        @SerializedName("short_name")
        private String shortName;
        /**
         * One component may list several types, so a constant is matched by checking whether this
         * list contains it, not by comparing a single value.
         */
        @SerializedName("types")
        private ArrayList<String> types;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class Location {
        @SerializedName("lat")
        private float latitude;

        @SerializedName("lng")
        private float longitude;
    }
}
