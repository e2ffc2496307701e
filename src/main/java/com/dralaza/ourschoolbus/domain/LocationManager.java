/*
 * Keeps one shared map from route id to the bus's latest projected position on that route; saving
 * again for a route replaces the earlier entry, and a route with nothing saved reads as null.
 */
package com.dralaza.ourschoolbus.domain;

import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;

import java.util.HashMap;

public class LocationManager {

    private static LocationManager instance;
    private HashMap<Integer, RouteStepLocation> busLocations;

    /**
     * The instance and its map are created together on the first call, and the other methods rely
     * on that map.
     */
    public static LocationManager getInstance() {
        if(instance == null) {
            instance = new LocationManager();
            instance.busLocations = new HashMap<>();
        }

        return instance;
    }

    private LocationManager() {

    }

    public void saveLocationOnRoute(RouteStepLocation location, Integer routeId) {
        busLocations.put(routeId, location);
    }

    public RouteStepLocation getLocationOnRoute(Integer routeId) {
        return busLocations.get(routeId);
    }

    public void clearLocationForRoute(Integer routeId) {
        busLocations.remove(routeId);
    }

    public void resetLocations() {
        busLocations.clear();
    }
}
