/*
 * Map fragment view for both driver and parent flows. Its first part repeats most of
 * IDriverMapFragment: route and bus details, bus markers keyed by busId, routes and dynamic parts
 * keyed by routeId, waypoints, the destination and camera moves. The part after the parent marker
 * adds children per stop, parent map filters, route directions and stop points for parents.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.presentation.model.RouteDirectionPoint;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IMapFragment extends IBaseFragment {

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
     * routeId is the only argument of hideRoute and hideDynamicRoutePart, so it keys a drawn route.
     */
    void displayRoute(int routeId, List<LatLng> points, LatLng leftBottomBounce, LatLng rightTopBounce, String color);

    void displayDynamicRoutePart(int routeId, List<LatLng> points);

    void hideRoute(int routeId);

    void hideDynamicRoutePart(int routeId);

    void showWayPoints(HashMap<LatLng, StopPointMapModel> waypoints);

    void clearWayPoints();

    void showDestination(SchoolModel school);

    GoogleMap getMap();

    void resetRouteDetails();

//parent


    void showSelectedChildInfo(ArrayList<ArrayList<ChildModel>> studentForStops);

    void showParentMapInfo(List<StudentFilter> students);

    /**
     * Takes a list of RouteDirectionPoint values to draw the route's direction for parents.
     */
    void showRouteDirection(List<RouteDirectionPoint> routeDirections);

    void hideSelectedChildInfo();

    /**
     * Takes a stop id, the coordinates to draw for it, and the title for its marker.
     */
    void showStopPointForParents(int stopId, ArrayList<LatLng> points, String markerTitle);
}
