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

/**
 * Driver map contract: route, bus markers, stops, destination and GPS warning.
 */
public interface IDriverMapFragment extends IBaseFragment {

    void showDriverMapInfo(BusModel bus, RouteModel route);

    void displayDriverRouteStatus(boolean isOnRoute);

    void setRouteTimeAndLength(int routeId, double distance);

    void setNoAssignedRouteError();

    void setUserProfileInfo(UserModel user);

    void zoomToPosition(LatLng position);

    /**
     * The two corners passed here set the visible area.
     */
    void zoomToBounce(LatLng bounceTop, LatLng bounceBottom);

    /**
     * busId is the same key later passed to removeBusLocation.
     */
    void showBusLocation(LatLng position, int busId, String busLicensePlate);

    void removeBusLocation(int busId);

    /**
     * routeColor is the only argument of hideRoute and hideDynamicRoutePart, so it serves as the
     * key for a drawn route.
     */
    void displayRoute(int routeColor, List<LatLng> points, LatLng markerStartPosition, LatLng markerFinishPosition, String title);

    void displayDynamicRoutePart(int routeColor, List<LatLng> points);

    void hideRoute(int routeColor);

    void hideDynamicRoutePart(int routeColor);

    void showWayPoints(HashMap<LatLng, StopPointMapModel> waypoints);

    void clearWayPoints();

    void showDestination(SchoolModel school);

    void showInfoDialog(String title, String message);

    GoogleMap getMap();

    void resetRouteDetails();

    void showWeakGpsMessage(boolean isShow);
}
