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

/**
 * Map contract covering both roles. The members up to resetRouteDetails match IDriverMapFragment;
 * the ones after them serve parents.
 */
public interface IMapFragment extends IBaseFragment {

    void showDriverMapInfo(BusModel bus, RouteModel route);

    void displayDriverRouteStatus(boolean isOnRoute);

    void setRouteTimeAndLength(int routeId, double distance);

    void setNoAssignedRouteError();

    void setUserProfileInfo(UserModel user);

    void zoomToPosition(LatLng position);

    void zoomToBounce(LatLng bounceTop, LatLng bounceBottom);

    void showBusLocation(LatLng position, int busId, String busLicensePlate);

    void removeBusLocation(int busId);

    /**
     * routeColor is the only argument of hideRoute and hideDynamicRoutePart, so it keys a drawn
     * route.
     */
    void displayRoute(int routeColor, List<LatLng> points, LatLng markerStartPosition, LatLng markerFinishPosition, String title);

    void displayDynamicRoutePart(int routeColor, List<LatLng> points);

    void hideRoute(int routeColor);

    void hideDynamicRoutePart(int routeColor);

    void showWayPoints(HashMap<LatLng, StopPointMapModel> waypoints);

    void clearWayPoints();

    void showDestination(SchoolModel school);

    GoogleMap getMap();

    void resetRouteDetails();

//parent


    void showSelectedChildInfo(ArrayList<ArrayList<ChildModel>> studentForStops);

    void showParentMapInfo(List<StudentFilter> students);

    void showRouteDirection(List<RouteDirectionPoint> routeDirections);

    /**
     * Counterpart of showSelectedChildInfo.
     */
    void hideSelectedChildInfo();

    /**
     * The stop is drawn from stopId, its points and a marker title.
     */
    void showStopPointForParents(int stopId, ArrayList<LatLng> points, String markerTitle);
}
