/*
 * Represents one straight segment of a route, addressed by leg number, step number and path index,
 * with its start and end Location and length; routeStepIndexInList records its position in a flat
 * list. The (leg, step, path) triple orders segments, and beforeStep and beforeOrEqualStep compare
 * by it. toLatLngList turns the segment into a two-point polyline for the map.
 */
package com.dralaza.ourschoolbus.domain.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {

    private int legNumber;
    private int stepNumber;
    private int pathIndex;
    private Location pathStartLocation;
    private Location pathEndLocation;
    private double distance;
    private int routeStepIndexInList;

    public RouteStep(int routeStepIndexInList,
                     int legNumber, int stepNumber, int pathIndex, Location pathStartLocation, Location pathEndLocation, double distance) {
        this.legNumber = legNumber;
        this.stepNumber = stepNumber;
        this.pathIndex = pathIndex;
        this.pathStartLocation = pathStartLocation;
        this.pathEndLocation = pathEndLocation;
        this.distance = distance;
        this.routeStepIndexInList = routeStepIndexInList;
    }

    public double getDistance() {
        return distance;
    }

    public Location getEndLocation() {
        return pathEndLocation;
    }

    public Location getStartLocation() {
        return pathStartLocation;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public int getLegNumber() {
        return legNumber;
    }

    public int getPathIndex() {
        return pathIndex;
    }

    public int getRouteStepIndexInList() {
        return routeStepIndexInList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteStep routeStep = (RouteStep) o;

        // Equality needs non-null, equal endpoints plus the same distance and index triple;
        // routeStepIndexInList is ignored. Two steps with null start locations are unequal unless
        // they are the same object.
        return pathStartLocation != null && pathStartLocation.equals(routeStep.pathStartLocation) &&
                pathEndLocation != null && pathEndLocation.equals(routeStep.pathEndLocation) &&
                distance == routeStep.distance &&
                legNumber == routeStep.legNumber &&
                stepNumber == routeStep.stepNumber &&
                pathIndex == routeStep.pathIndex;
    }

    public List<LatLng> toLatLngList() {
        List<LatLng> latLngs = new ArrayList<>();
        // Throws NullPointerException if either endpoint is null.
        latLngs.add(new LatLng(pathStartLocation.getLatitude(), pathStartLocation.getLongitude()));
        latLngs.add(new LatLng(pathEndLocation.getLatitude(), pathEndLocation.getLongitude()));
        return latLngs;
    }

    public boolean beforeOrEqualStep(RouteStep routeStep) {
        // Compares (leg, step, path) in order, the first field deciding. For example, l1 s5 p9
        // comes before l2 s0 p0, and l2 s3 p4 is before-or-equal to itself; beforeStep returns
        // false for that same triple.
        return (legNumber < routeStep.legNumber) || (legNumber == routeStep.legNumber && stepNumber < routeStep.stepNumber) || (legNumber == routeStep.legNumber && stepNumber == routeStep.stepNumber && pathIndex <= routeStep.pathIndex);
    }

    public boolean beforeStep(RouteStep routeStep) {
        return (legNumber < routeStep.legNumber) || (legNumber == routeStep.legNumber && stepNumber < routeStep.stepNumber) || (legNumber == routeStep.legNumber && stepNumber == routeStep.stepNumber && pathIndex < routeStep.pathIndex);
    }

    @Override
    public String toString() {
        return "l: " + this.legNumber + " s: " + this.stepNumber + " p: " + this.pathIndex;
    }

}
