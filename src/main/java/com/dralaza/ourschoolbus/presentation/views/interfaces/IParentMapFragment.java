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
 * Map markers, routes and stop points are each tied to a child or student id passed by the caller.
 */
public interface IParentMapFragment extends IBaseFragment {
    void showInfoDialog(String title, String message);

    void zoomToBounce(LatLng northEastLatLng, LatLng southWestLatLng);

    void showBusLocation(LatLng latLng, int studentId, String childName);

    void removeBusLocation(int id);

    void showParentMapInfo(List<StudentFilter> studentFilters);

    /**
     * Children arrive as a list of lists, so the caller decides how they are grouped.
     */
    void showSelectedChildInfo(ArrayList<ArrayList<ChildModel>> children);

    void hideSelectedChildInfo();

    void showDestination(SchoolModel school);

    void displayRoute(int currentChildId, List<LatLng> currentRoutePath, LatLng departurePoint, LatLng destinationPoint, String currentChildSelectedName);

    /**
     * The id names the route to keep, not one to remove.
     */
    void hideRoute(int currentRouteIdToKeep);

    void resetRouteDetails();

    GoogleMap getMap();

    /**
     * Stop points are keyed by LatLng, so two stops at equal coordinates collapse into one map
     * entry.
     */
    void showStopPointForParents(int currentChildId, HashMap<LatLng, StopPointMapModel> currentStopPoints, String currentStopPointTitle);

    void clearStopPoints();

    /**
     * The dynamic route part is shown and hidden per child id, apart from displayRoute.
     */
    void displayDynamicRoutePart(int currentChildId, List<LatLng> currentDynamicRoutePath);
    void hideDynamicRoutePart(int currentChildId);
}
