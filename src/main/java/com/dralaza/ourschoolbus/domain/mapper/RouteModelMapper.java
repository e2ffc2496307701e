/*
 * Converts a directions-style API response into a RouteModel holding legs, steps, straight
 * segments and decoded polyline points. Only the first route of the response is used, and a null
 * response or one without routes gives the undefined RouteModel. Legs, steps and segments are
 * inner objects of the RouteModel, so that model is created before the loops that fill it.
 * Segments are also collected into one flat list whose index runs across all legs and steps.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.utils.GoogleMapsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between API model and RouteModel.
 */
public class RouteModelMapper {
    /**
     * Compared case-sensitively with the route status; only an exact "start" marks the route as
     * started.
     */
    public static String API_STATUS_ROUTE_STARTED = "start";

    private static Location locationFromApiModel(APIGoogleRouteModel.Location apiLocation) {
        return apiLocation != null ? new Location(apiLocation.getLat(), apiLocation.getLng()) : null;
    }

    public RouteModelMapper() {
    }

    /**
     * Map API model to RouteModel.
     *
     * @param routeId             id of the route
     * @param apiGoogleRouteModel route returned by the API
     * @param routeStatus         status of the route, "start" when it is started
     * @return the mapped route, or the undefined instance if there is no route
     */
    public RouteModel routeFromApiModel(int routeId, APIGoogleRouteModel apiGoogleRouteModel, String routeStatus) {
        RouteModel routeModel;

        if (apiGoogleRouteModel == null) {
            return RouteModel.undefinedInstance();
        }

        // A null status counts as not started, which avoids calling equals on null.
        boolean routeStarted = routeStatus != null && routeStatus.equals(API_STATUS_ROUTE_STARTED);

        routeModel = new RouteModel(routeId, apiGoogleRouteModel, routeStarted);

        List<RouteModel.RouteLeg> routeLegs = new ArrayList<>();
        List<RouteStep> routeSteps = new ArrayList<>();

        List<LatLng> routeMapPoints = new ArrayList<>();

        // A missing or empty routes list leaves route null, which sends control to the else branch
        // below.
        APIGoogleRouteModel.Route route = (apiGoogleRouteModel.getRoutes() != null && apiGoogleRouteModel.getRoutes().size() > 0)
                ? apiGoogleRouteModel.getRoutes().get(0) : null;

        if (route != null) {
            for (int legCounter = 0; legCounter < route.getLegs().size(); legCounter++) {
                APIGoogleRouteModel.Leg leg = route.getLegs().get(legCounter);

                RouteModel.RouteLeg routeLeg = routeModel.new RouteLeg();

                List<RouteModel.LegStep> legSteps = new ArrayList<>();

                //loop over legs to loop over the steps, each step has multiple subpoints mapped from one point to other.
                for (int stepCounter = 0; stepCounter < leg.getSteps().size(); stepCounter++) {
                    APIGoogleRouteModel.Step step = leg.getSteps().get(stepCounter);
                    // The encoded polyline of every step is decoded and appended in order, so
                    // routeMapPoints ends up as the whole route's point sequence across all legs.
                    List<LatLng> polyLinPoints = GoogleMapsUtils.decodePolyLine(step.getPolyline().get("points"));
                    routeMapPoints.addAll(polyLinPoints);

                    List<APIGoogleRouteModel.Location> locationList = step.getPathList();

                    RouteModel.LegStep legStep = routeModel.new LegStep();
                    List<RouteModel.StepPath> stepPath = new ArrayList<>();
                    //loop over each step to create route points.
                    for (int pathCnt = 0; pathCnt < locationList.size() - 1; pathCnt++) {
                        Location pathStart = locationFromApiModel(locationList.get(pathCnt));
                        Location pathEnd = locationFromApiModel(locationList.get(pathCnt + 1));

                        double distanceBetweenLocations = pathStart.distanceTo(pathEnd);
                        // routeSteps.size() gives a running index over the whole route: if leg 0
                        // step 0 made two segments, the first segment of leg 0 step 1 gets index
                        // 2. The leg, step and path counters record where the segment sits.
                        RouteStep routeStep = new RouteStep(routeSteps.size(), legCounter, stepCounter, pathCnt, pathStart, pathEnd, distanceBetweenLocations);

                        //construct the step path.
                        stepPath.add(routeModel.new StepPath(pathStart, pathEnd, distanceBetweenLocations));
                        routeSteps.add(routeStep);
                    }
                    legStep.setPath(stepPath);
                    // The step distance comes from the API's meter value rather than from summing
                    // the computed segment distances.
                    legStep.setDistance(step.getDistance().getMeters());
                    legStep.setStart(locationFromApiModel(step.getStartLocation()));
                    legStep.setEnd(locationFromApiModel(step.getEndLocation()));
                    legStep.setTime(step.getDuration());
                    legSteps.add(legStep);
                }
                routeLeg.setSteps(legSteps);
                routeLeg.setDistance(leg.getDistance().getMeters());
                routeLeg.setStart(locationFromApiModel(leg.getStartLocation()));
                routeLeg.setEnd(locationFromApiModel(leg.getEndLocation()));
                routeLeg.setStartType(leg.getStartType());
                routeLeg.setEndType(leg.getEndType());
                routeLeg.setStartTypeId(leg.getStartId());
                routeLeg.setEndTypeId(leg.getEndId());
                routeLeg.setTime(leg.getDuration());

                routeLegs.add(routeLeg);
            }

            routeModel.setRouteSteps(routeSteps);
            routeModel.setRouteLegs(routeLegs);
            routeModel.setRouteLatLngPoints(routeMapPoints);
            routeModel.setBounds(route.getBounds());
        } else {
            // The RouteModel built from the response is discarded here in favour of the undefined
            // instance.
            routeModel = RouteModel.undefinedInstance();
        }
        return routeModel;
    }
}
