/*
 * Holds a route in memory: its id, the parsed Google route model, a flat list of RouteStep
 * segments, bounds and polyline points, plus whether the route has started. The constructor sets
 * only the id, Google model and started flag. Legs, steps, bounds and points start null and are
 * filled through setters. The nested RouteLeg, LegStep and StepPath classes form a leg, step, path
 * hierarchy of Location pairs with distances.
 */
package com.dralaza.ourschoolbus.domain.model;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;

import java.util.HashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class RouteModel {

    public static int ROUTE_UNDEFINED_ID = -1;

    private int routeId;
    private List<RouteLeg> routeLegs;
    private List<RouteStep> routeSteps;
    private APIGoogleRouteModel googleRouteModel;
    private APIGoogleRouteModel.Bounds bounds;
    private List<LatLng> routeLatLngPoints;

    private boolean routeStarted;

    /**
     * Legs and steps are not derived from googleRouteModel here; they stay null until their
     * setters are called.
     */
    public RouteModel(int routeId, APIGoogleRouteModel googleRouteModel, boolean routeStarted) {
        this.routeId = routeId;
        this.googleRouteModel = googleRouteModel;
        this.routeStarted = routeStarted;
    }

    /**
     * Sentinel route with id -1, no Google model and isRouteStarted false, for use where no route
     * is known.
     */
    public static RouteModel undefinedInstance()  {
        return new RouteModel(ROUTE_UNDEFINED_ID, null, false);
    }

    public List<RouteLeg> getRouteLegs() {
        return routeLegs;
    }

    public void setRouteLegs(List<RouteLeg> routeLegs) {
        this.routeLegs = routeLegs;
    }

    public List<RouteStep> getRouteSteps() {
        return routeSteps;
    }

    public void setRouteSteps(List<RouteStep> routeSteps) {
        this.routeSteps = routeSteps;
    }

    public int getRouteId() {
        return routeId;
    }

    public APIGoogleRouteModel getGoogleRouteModel() {
        return googleRouteModel;
    }

    public boolean isRouteStarted() {
        return routeStarted;
    }

    public void setRouteStarted(boolean routeStarted) {
        this.routeStarted = routeStarted;
    }

    public APIGoogleRouteModel.Bounds getBounds() {
        return bounds;
    }

    public void setBounds(APIGoogleRouteModel.Bounds bounds) {
        this.bounds = bounds;
    }

    public RouteLeg getLeg(int legIndex) {
        RouteLeg leg = null;

        // Returns null when legs are null or empty. For a non-empty list, an index outside 0 to
        // size-1 makes List.get throw IndexOutOfBoundsException.
        if (getRouteLegs() != null && getRouteLegs().size() > 0) {
            leg = getRouteLegs().get(legIndex);
        }

        return leg;
    }

    public List<LatLng> getRouteLatLngPoints() {
        return routeLatLngPoints;
    }

    public void setRouteLatLngPoints(List<LatLng> routeLatLngPoints) {
        this.routeLatLngPoints = routeLatLngPoints;
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing RouteModel; Lombok generates
     * its accessors and both constructors.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public class RouteLeg {
        private Location start;
        private Location end;
        private double distance;
        private HashMap<String, String> time;
        private List<LegStep> steps;
        private String startType;
        private String endType;
        private int endTypeId;
        private int startTypeId;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public class LegStep {
        private Location start;
        private Location end;
        private HashMap<String, String> time;
        private double distance;
        private List<StepPath> path;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public class StepPath  {
        private Location start;
        private Location end;
        private double distance;
    }

}
