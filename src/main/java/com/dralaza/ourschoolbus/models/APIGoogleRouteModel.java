package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A route as the server stores it: a Google Maps JavaScript DirectionsResult passed through
 * JSON.stringify, whose legs also carry the type and id of the stop at each end ("child" with a
 * student id, or "school"). Only the first route is used.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIGoogleRouteModel {

    @SerializedName("routes")
    private List<Route> routes;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Route {
        @SerializedName("bounds")
        private Bounds bounds;
        @SerializedName("legs")
        private List<Leg> legs;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Bounds {
        @SerializedName("south")
        private double south;
        @SerializedName("west")
        private double west;
        @SerializedName("north")
        private double north;
        @SerializedName("east")
        private double east;
    }

    /**
     * duration is {"text": ..., "value": seconds}; the value is read as an integer string.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Leg {
        @SerializedName("start_location")
        private Location startLocation;
        @SerializedName("end_location")
        private Location endLocation;
        @SerializedName("distance")
        private Distance distance;
        @SerializedName("duration")
        private HashMap<String, String> duration;
        @SerializedName("start_type")
        private String startType;
        @SerializedName("start_id")
        private int startId;
        @SerializedName("end_type")
        private String endType;
        @SerializedName("end_id")
        private int endId;
        @SerializedName("steps")
        private List<Step> steps;
    }

    /**
     * polyline is {"points": encoded polyline}; path holds the same points decoded.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Step {
        @SerializedName("start_location")
        private Location startLocation;
        @SerializedName("end_location")
        private Location endLocation;
        @SerializedName("distance")
        private Distance distance;
        @SerializedName("duration")
        private HashMap<String, String> duration;
        @SerializedName("polyline")
        private HashMap<String, String> polyline;
        @SerializedName("path")
        private List<Location> pathList;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Distance {
        @SerializedName("value")
        private double meters;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Location {
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;
    }
}
