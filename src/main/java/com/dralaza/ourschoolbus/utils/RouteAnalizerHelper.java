/*
 * Snaps positions onto route geometry and groups students who live close together. The
 * nearest-point search treats latitude and longitude as plane coordinates for the projection,
 * while PolyUtil supplies distances in meters for choosing between segments. groupStudent merges
 * nearby students into shared lists, each student linking at most one later neighbour.
 */
package com.dralaza.ourschoolbus.utils;

import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;

import java.util.ArrayList;
import java.util.List;

public class RouteAnalizerHelper {

    /**
     * Projects test onto segment start–end in radian plane coordinates and clamps the parameter u
     * to the segment. Example: start (0,0), end (0,2) and test (1,1) give u = 2/4 = 0.5, so the
     * result is (0,1). Equal ends return early, which avoids dividing by zero.
     */
    private static LatLng findNearestPoint(LatLng test,
                                           LatLng start,
                                           LatLng end)
    {
        if (start.equals(end))
        {
            return end;
        }

        double s0lat = Math.toRadians(test.latitude);
        double s0lng = Math.toRadians(test.longitude);
        double s1lat = Math.toRadians(start.latitude);
        double s1lng = Math.toRadians(start.longitude);
        double s2lat = Math.toRadians(end.latitude);
        double s2lng = Math.toRadians(end.longitude);

        double s2s1lat = s2lat - s1lat;
        double s2s1lng = s2lng - s1lng;
        double u = ((s0lat - s1lat) * s2s1lat + (s0lng - s1lng) * s2s1lng)
                / (s2s1lat * s2s1lat + s2s1lng * s2s1lng);
        if (u <= 0)
        {
            return start;
        }
        if (u >= 1)
        {
            return end;
        }

        return new LatLng(start.latitude + (u * (end.latitude - start.latitude)),
                start.longitude + (u * (end.longitude - start.longitude)));
    }

    /**
     * Finds the nearest point from test to the lines formed by target.
     *
     * @param test the test point.
     * @param target the target lines to seek the nearest point to.
     * @return the nearest point within the lines formed by target.
     */
    public static LatLng findNearestPoint(LatLng test,
                                          List<LatLng> target)
    {
        // -1 marks that no segment has been measured yet.
        double distance = -1;
        LatLng minimumDistancePoint = test;
        // Null inputs, like an empty list, return test unchanged.
        if (test == null || target == null)
        {
            return minimumDistancePoint;
        }

        for (int i = 0; i < target.size(); i++)
        {
            final LatLng point = target.get(i);
            // The last point pairs with the first, so the closing segment of the ring is searched
            // as well.
            final int segmentPoint = ((i+1) >= target.size()) ? 0 : i+1;

            final double currentDistance = PolyUtil.distanceToLine(test, point, target.get(segmentPoint));

            // Segments are ranked by PolyUtil distance in meters, and only the winning segment is
            // projected onto.
            if (distance == -1 || currentDistance < distance)
            {
                distance = currentDistance;
                minimumDistancePoint = findNearestPoint(test, point, target.get(segmentPoint));
            }
        }

        return minimumDistancePoint;
    }

    /**
     * Returns the point nearest the driver on the step's straight start–end segment, paired with
     * the driver's distance to that segment in meters, or null if either argument is null.
     */
    public static Pair<Location, Double> findLocationOnRouteStep(Location driverLastLocation, RouteStep routeStep) {
        if (driverLastLocation != null && routeStep != null) {
            double distance = PolyUtil.distanceToLine(driverLastLocation.toLatLng(), routeStep.getStartLocation().toLatLng(), routeStep.getEndLocation().toLatLng());
            LatLng nearestLatLng = findNearestPoint(driverLastLocation.toLatLng(), routeStep.getStartLocation().toLatLng(), routeStep.getEndLocation().toLatLng());
            Location minimumDistancePoint = new Location(nearestLatLng.latitude, nearestLatLng.longitude);
            return new Pair<>(minimumDistancePoint, distance);
        } else {
            return null;
        }
    }

    /**
     * Each non-"all" filter's student joins an existing group that holds an equal student, or else
     * starts a new group. The first later student within 50 m is then added to that group, so
     * chains merge. Example: A–B 30 m, B–C 40 m, A–C 70 m: A starts [A] and adds B, then B finds
     * that group and adds C, giving [A, B, C].
     */
    public static ArrayList<ArrayList<ChildModel>> groupStudent(List<StudentFilter> studentFilterList) {
        ArrayList<ArrayList<ChildModel>> groups = new ArrayList<>();
        //computing distance between marker
        for (int i = 0; i < studentFilterList.size(); i++) {
            StudentFilter studentFilter = studentFilterList.get(i);

            if (!studentFilter.isAllStudentItem()) {
                ArrayList<ChildModel> group = null;
                for (ArrayList<ChildModel> childModels : groups) {
                    for (ChildModel childModel : childModels) {
                        if (studentFilter.getStudentData().equals(childModel)) {
                            group = childModels;
                        }
                    }
                }
                if (group == null) {
                    group = new ArrayList<>();
                    group.add(studentFilter.getStudentData());
                    groups.add(group);
                }

                if (studentFilterList.get(i).getStudentData() != null) {
                    for (int j = i + 1; j < studentFilterList.size(); j++) {
                        if (studentFilterList.get(j).getStudentData() != null) {
                            double distance = SphericalUtil.computeDistanceBetween(new LatLng(studentFilterList.get(i).getStudentData().getLat(),
                                    studentFilterList.get(i).getStudentData().getLng()),
                                    new LatLng(studentFilterList.get(j).getStudentData().getLat(),
                                            studentFilterList.get(j).getStudentData().getLng()));

                            // group students within 50 meters of each other
                            if (distance <= 50.0) {
                                group.add(studentFilterList.get(j).getStudentData());
                                // Only the first match in list order is added here. A later
                                // neighbour joins only if another member pulls it in before its
                                // own turn.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return groups;
    }
}
