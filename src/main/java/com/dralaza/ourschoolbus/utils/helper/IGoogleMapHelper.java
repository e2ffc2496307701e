/*
 * Declares the map operations the app uses for bus tracking: showing and removing buses, full and
 * dynamic route lines, direction arrows, stop points, and school and child pins. It also covers
 * camera moves, camera following, and the satellite and traffic settings. GoogleMapHelper
 * implements it over a GoogleMap.
 */
package com.dralaza.ourschoolbus.utils.helper;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.presentation.model.RouteDirectionPoint;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IGoogleMapHelper {

    void showBusLocation(Context context, LatLng latLng, int id, String propText);

    void removeBusLocation(int busId);

    void showRouteDirection(Context context, List<RouteDirectionPoint> mapPathPoints);

    /**
     * The two corner points describe the route's area, and color is a string in the form
     * Color.parseColor reads.
     */
    void displayRoute(int routeId, List<LatLng> mapPathPoints, LatLng leftBottomBounce, LatLng rightTopBounce, String color);

    /*
    *  this is calculated part of route like first part
    * */
    void displayDynamicRoutePart(int routeId, List<LatLng> mapPathPoints);

    void hideDynamicRoutePart(int routeId);

    /**
     * The camera fits both corner points, with padding, whichever order they come in.
     */
    void zoomToBounce(Context context, LatLng southwest, LatLng northeast);

    /**
     * Removes only the full route line; the dynamic part has its own hide call.
     */
    void hideRoute(int routeId);

    void showWayPoints(Context context, HashMap<LatLng, StopPointMapModel> mapOfWayPoint);

    void clearWayPoints();

    void resetRouteDetails();

    void showDestination(Context context, SchoolModel schoolItem);
    void showSelectedChildInfo(Context context, ArrayList<ArrayList<ChildModel>> childGroups);
    void hideSelectedChildInfo();

    void showStopPointForParents(Context context,int idRoute, HashMap<LatLng, StopPointMapModel> stopPoints,String color);

    void satelliteModeEnabled(Context context, boolean isChecked);
    void trafficModeEnabled(Context context, boolean isEnabled);

    /**
     * Turns camera following back on after a user zoom has turned it off.
     */
    void setFollowingMode();

    void zoomToPosition(LatLng latLng);
}
