package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map markers, routes and stop points are each tied to a bus or route id passed by the caller.
 */
public interface IParentMapFragment extends IBaseFragment {
    void showInfoDialog(String title, String message);

    void zoomToBounce(LatLng leftBottomBounce, LatLng rightTopBounce);

    void showBusLocation(LatLng latLng, int busId, String childrenNames);

    void removeBusLocation(int busId);

    void showParentMapInfo(List<StudentFilter> studentFilters);

    /**
     * Children arrive as a list of lists, so the caller decides how they are grouped.
     */
    void showSelectedChildInfo(ArrayList<ArrayList<ChildModel>> children);

    void hideSelectedChildInfo();

    void showDestination(SchoolModel school);

    void displayRoute(int routeId, List<LatLng> routePoints, LatLng leftBottomBounce, LatLng rightTopBounce, String color);

    void hideRoute(int routeId);

    void resetRouteDetails();

    GoogleMap getMap();

    /**
     * Stop points are keyed by LatLng, so two stops at equal coordinates collapse into one map
     * entry.
     */
    void showStopPointForParents(int routeId, HashMap<LatLng, StopPointMapModel> stopPoints, String color);

    void clearStopPoints();

    /**
     * The dynamic route part is shown and hidden per route id, apart from displayRoute.
     */
    void displayDynamicRoutePart(int routeId, List<LatLng> routePoints);
    void hideDynamicRoutePart(int routeId);
}
