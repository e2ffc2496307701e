/*
 * View contract for the driver's map fragment. Presenters push bus and route details, the on-route
 * status, route time and length, and the user profile. They also draw on the map: bus markers
 * keyed by busId, routes and their dynamic parts keyed by routeId, waypoints keyed by LatLng, and
 * the school destination. Camera moves go through zoomToPosition and zoomToBounce.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;

import java.util.HashMap;
import java.util.List;

public interface IDriverMapFragment extends IBaseFragment {

    void showDriverMapInfo(BusModel bus, RouteModel route);

    void displayDriverRouteStatus(boolean isOnRoute);

    void setRouteTimeAndLength(int time, double length);

    void setNoAssignedRouteError();

    void setUserProfileInfo(UserModel user);

    void zoomToPosition(LatLng position);

    /**
     * Takes the bottom-left corner first and the top-right corner second, the same order
     * displayRoute uses for its bounds.
     */
    void zoomToBounce(LatLng leftBottomBounce, LatLng rightTopBounce);

    /**
     * busId identifies the marker, and removeBusLocation later removes it by that id.
     */
    void showBusLocation(LatLng position, int busId, String childrenNames);

    void removeBusLocation(int busId);

    /**
     * routeId is the only argument of hideRoute and hideDynamicRoutePart, so it serves as the key
     * for a drawn route.
     */
    void displayRoute(int routeId, List<LatLng> points, LatLng leftBottomBounce, LatLng rightTopBounce, String color);

    void displayDynamicRoutePart(int routeId, List<LatLng> points);

    void hideRoute(int routeId);

    void hideDynamicRoutePart(int routeId);

    void showWayPoints(HashMap<LatLng, StopPointMapModel> waypoints);

    void clearWayPoints();

    void showDestination(SchoolModel school);

    void showInfoDialog(String title, String message);

    GoogleMap getMap();

    void resetRouteDetails();

    /**
     * true shows the weak-GPS notice and false hides it.
     */
    void showWeakGpsMessage(boolean isShow);
}
