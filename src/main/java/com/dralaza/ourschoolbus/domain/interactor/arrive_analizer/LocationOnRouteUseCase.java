/*
 * Finds where on a planned route a bus location lies, and on which route step. The use case's
 * observable first checks that the location is within 50 m of the route polyline and takes a
 * nearest point there. It then keeps every route step whose polyline passes within 20 m of that
 * point. When several steps match, it scores each by how many recent on-route positions of the
 * same bus, read back from BusLocationRepository, show forward movement along that step's leg, and
 * breaks ties towards the last known leg. The result is emitted as a RouteStepLocation, or as null
 * when the input is missing, off-route or unmatched.
 */
package com.dralaza.ourschoolbus.domain.interactor.arrive_analizer;

import android.support.v4.util.Pair;
import android.util.Log;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationsBetweenInterval;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;
import com.dralaza.ourschoolbus.utils.RouteAnalizerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/**
 * Holds one route, one location and the bus context for a single analysis; the fields are set once
 * in the constructor and read by the stream and the helper methods below.
 */
public class LocationOnRouteUseCase extends UseCase {

    /**
     * Tolerance in meters for treating a point as on the route polyline, used by both
     * nearestPointOnRoute and pointOnRoute, while step matching uses a tighter 20 m.
     */
    public static final int MAX_LOCATION_TO_ROUTE_DISTANCE = 50; // meters

    private RouteModel routeModel;
    /**
     * Its time bounds the history query and its origin is the point placed on the route.
     */
    BusLocationModel analyzedLocation;
    private int busId;
    /**
     * Leg number used to break ties and to reject a single match on an earlier leg; the value -1
     * turns both checks off.
     */
    private int lastKnownBusLeg ;

    public LocationOnRouteUseCase(RouteModel routeModel, BusLocationModel location, int busId, int lastKnownBusLeg){
        this.routeModel = routeModel;
        this.analyzedLocation = location;
        this.busId = busId;
        this.lastKnownBusLeg = lastKnownBusLeg;
    }

    @Override
    protected Observable buildUseCaseObservable() {

        // Any missing input yields a single null item rather than an error, so subscribers must
        // handle null.
        if (routeModel == null || analyzedLocation == null || analyzedLocation.originLatLng() == null) {
            return Observable.just(null);
        }

        return observableToFindRouteLocation(routeModel, analyzedLocation.originLatLng());
    }

    private Observable<RouteStepLocation> observableToFindRouteLocation(RouteModel routeModel, LatLng originLocation) {

        // A point farther than 50 m from the route comes back as null, which short-circuits to
        // null without scanning any step.
        return nearestPointOnRoute(routeModel, originLocation)
                .flatMap(pointOnRoute -> {
                    // Both branches emit at most one item, so subscribers receive one
                    // RouteStepLocation or null.
                    if (pointOnRoute != null) {
                        return findStepsWithPoint(routeModel, originLocation, pointOnRoute);
                    } else {
                        return Observable.just(null);
                    }
                });
    }

    private Observable<Pair<Location, List<RouteStepLocation>>> observableForMatchesRouteSection(RouteModel routeModel, Location originLocation) {
        return nearestPointOnRoute(routeModel, originLocation.toLatLng())
                .flatMap(projectionOnRoute -> {
                    if (projectionOnRoute != null) {
                        return Observable.from(routeModel.getRouteSteps())
                                .map(step -> {
                                    // Only the first two points of the step polyline form the
                                    // section, so a step needs at least two points.
                                    boolean insideStep =
                                            pointInsidePath(projectionOnRoute,
                                                    step.toLatLngList().get(0),
                                                    step.toLatLngList().get(1));

                                    RouteStepLocation stepLocation = null;
                                    if (insideStep) {

                                        double distance =
                                                PolyUtil.distanceToLine(originLocation.toLatLng(),
                                                        step.getStartLocation().toLatLng(),
                                                        step.getEndLocation().toLatLng());

                                        stepLocation = new RouteStepLocation(step,
                                                new Location(projectionOnRoute.latitude, projectionOnRoute.longitude),
                                                distance);
                                    }
                                    return stepLocation;
                                })
                                .filter(r -> r != null)
                                .toList();
                    } else {
                        return Observable.just(null);
                    }
                })
                .flatMap(matchingSteps -> {
                    if (matchingSteps != null && !matchingSteps.isEmpty()) {
                        return Observable.just(new Pair<>(matchingSteps.get(0).getProjection(), matchingSteps));
                    } else {
                        return Observable.just(new Pair<>(originLocation, matchingSteps));
                    }
                });
    }

    // Keeps the step locations whose projection distances are within 0.5 of the current minimum
    private List<RouteStepLocation> routeStepWithMinProjection(List<RouteStepLocation> projections) {

        double minDistance = -1;
        List<RouteStepLocation> distanceEqSteps = new ArrayList<>();

        for (RouteStepLocation stepLocation : projections) {
            if (minDistance == -1) {
                minDistance = stepLocation.getProjectionDistance();
                distanceEqSteps.add(stepLocation);
            } else if (Math.abs(minDistance - stepLocation.getProjectionDistance()) > 0.5) {
                minDistance = stepLocation.getProjectionDistance();
                distanceEqSteps.clear();
                distanceEqSteps.add(stepLocation);
            } else if (Math.abs(minDistance - stepLocation.getProjectionDistance()) < 0.5) {
                distanceEqSteps.add(stepLocation);
            }
        }

        return distanceEqSteps;
    }

    /**
     * Wraps the route's point list so the on-route check runs inside the stream; emits the
     * helper's nearest point, or null when the list is null or the location lies beyond the 50 m
     * tolerance.
     */
    private Observable<LatLng> nearestPointOnRoute(RouteModel routeModel, LatLng latlng) {
        return Observable.just(routeModel.getRouteLatLngPoints())
                .flatMap(latLngs -> {
                    if (latLngs != null) {

                        // With geodesic set to true, distances are measured against great-circle
                        // segments between consecutive route points.
                        boolean nearRoute = PolyUtil.isLocationOnPath(latlng,
                                latLngs,
                                true, MAX_LOCATION_TO_ROUTE_DISTANCE);

                        if (nearRoute) {
                            LatLng nearestPoint = RouteAnalizerHelper.findNearestPoint(latlng, latLngs);

                            return Observable.just(nearestPoint);
                        }
                    }
                    return Observable.just(null);
                });
    }

    /**
     * Turns a point on the route into the best matching step: every step within 20 m of it is a
     * candidate, each candidate is scored by movedByLeg against the bus's recent on-route history,
     * and the highest score wins.
     */
    @RxLogObservable
    private Observable<RouteStepLocation> findStepsWithPoint(RouteModel routeModel,
                                                             LatLng origin,
                                                             LatLng pointOnRoute) {

        // Each step maps to a RouteStepLocation or to null; nulls are filtered out and the rest
        // collected into one list, so the block below runs once.
        return Observable.from(routeModel.getRouteSteps())
                .map(step -> {
                    // Matches against the step's own polyline with a 20 m tolerance, so where
                    // steps meet or overlap, several steps can match the same point.
                    boolean insideStep = PolyUtil.isLocationOnPath(pointOnRoute, step.toLatLngList(), true, 20);

                    RouteStepLocation stepLocation = null;
                    if (insideStep) {

                        // The stored distance runs from the raw origin, not from the projection,
                        // to the straight start-end segment of the step, in meters.
                        double distance =
                                PolyUtil.distanceToLine(origin,
                                        step.getStartLocation().toLatLng(),
                                        step.getEndLocation().toLatLng());

                        stepLocation = new RouteStepLocation(step,
                                new Location(pointOnRoute.latitude, pointOnRoute.longitude),
                                distance);
                    }
                    return stepLocation;
                })
                .filter(r -> r != null)
                .toList()
            .flatMap(routeStepLocations -> {
                // An empty list means the point fell outside every step's 20 m band, which emits
                // null.
                if (routeStepLocations != null && !routeStepLocations.isEmpty()) {

                    Log.i("LocationOnRouteUseCase", "pointOnRoute = " + pointOnRoute.toString() + " steps= " + routeStepLocations.toString());

                    List<RouteStepLocation> matchesSteps = routeStepLocations;

                    if (matchesSteps.isEmpty()) {
                        return Observable.empty();
                    }

                    List<LatLng> latLngOnStep = new ArrayList<>();

                    // Asks for five earlier positions of this bus, taken before the analysed
                    // location's time, that project onto the route and lie at least 5 m apart; the
                    // same history is scored against every candidate.
                    latLngOnStep.addAll(previousPointsOnRoute(analyzedLocation.getTimeInMSeconds(),
                            5, 5.0, busId));

                    // Costs stay paired with candidates in step order, and that order decides
                    // which candidate keeps a tie below.
                    List<Pair<RouteStepLocation, Integer>> stepsCostList = new ArrayList<>();
                    for (int s = 0; s < matchesSteps.size(); s++) {
                        RouteStepLocation estimatedLocationStep = matchesSteps.get(s);
                        // The cost counts consecutive history pairs showing forward movement, from
                        // 0 up to one less than the history size.
                        int costMovedInsideStep = movedByLeg(estimatedLocationStep.getStep(), latLngOnStep);
                        stepsCostList.add(new Pair<>(estimatedLocationStep, costMovedInsideStep));
                    }

                    RouteStepLocation selectedLocation = null;
                    // The value -1 marks that nothing is selected yet; since costs are never
                    // negative, the first candidate is always taken.
                    int maxCost = -1;

                    Log.i("TAG", "Estimated location cost list");
                    for (Pair<RouteStepLocation, Integer> pair : stepsCostList) {
                        Log.i("TAG", " - Est:  " + pair.first.toString() + " " + pair.second.toString());
                        if (maxCost == -1) {
                            maxCost = pair.second;
                            selectedLocation = pair.first;
                        } else if (maxCost < pair.second) {
                            maxCost = pair.second;
                            selectedLocation = pair.first;
                        } else if (maxCost == pair.second) {
                            // A tie replaces the selection only when the current choice is on a
                            // leg before lastKnownBusLeg and the candidate is on that leg or
                            // later. For example, with lastKnownBusLeg 2, A on leg 1 with cost 2
                            // followed by B on leg 2 with cost 2 selects B; otherwise the earlier
                            // candidate keeps the tie.
                            if (lastKnownBusLeg != -1) {
                                if (selectedLocation.getStep().getLegNumber() < lastKnownBusLeg
                                        && pair.first.getStep().getLegNumber() >= lastKnownBusLeg) {
                                    maxCost = pair.second;
                                    selectedLocation = pair.first;
                                }
                            }
                        }
                    }

                    // A lone match on a leg earlier than the last known one counts as no match and
                    // emits null; with several candidates the winner is returned even if it lies
                    // on an earlier leg.
                    if (selectedLocation != null && stepsCostList.size() == 1) {
                        if (lastKnownBusLeg != -1 &&
                                selectedLocation.getStep().getLegNumber() < lastKnownBusLeg) {
                            return Observable.just(null);
                        } else {
                            return Observable.just(selectedLocation);
                        }
                    }

                    return Observable.just(selectedLocation);

                } else {
                    return Observable.just(null);
                }
        });

    }

    /**
     * Walks back through stored positions of the bus in batches of count, projects each onto the
     * route, and keeps only those at least distanceBetween meters from the previously kept point.
     */
    private List<LatLng> previousPointsOnRoute(long beforeTimeInMs, int count, double distanceBetween, int busId) {

        List<LatLng> previousPointsOnRoute = new ArrayList<>();

        boolean locationsExistInDb = true;
        // Subtracting one excludes a stored location carrying exactly the analysed time.
        long lastEndTime = beforeTimeInMs - 1;

        // Stops once count points are kept or the history runs out; the size is checked only
        // between batches, not inside one.
        while (locationsExistInDb && previousPointsOnRoute.size() < count) {

            BusLocationRepository locRepo = new BusLocationRepository();
            locRepo.queryLimit = count ;

            List<BusLocationModel> prevLocations =
                    locRepo.query(new LocationsBetweenInterval(0, lastEndTime , busId));

            if (prevLocations != null && !prevLocations.isEmpty()) {

                for (int i = 0; i < prevLocations.size(); i++) {
                    BusLocationModel busLocationModel = prevLocations.get(i);
                    // The next query's upper bound becomes one millisecond before the last
                    // location read, so that location and any later time are left out of the next
                    // batch.
                    lastEndTime = busLocationModel.getTimeInMSeconds() - 1;
                    // Positions beyond the 50 m tolerance project to null and are skipped without
                    // ending the walk.
                    LatLng projLatLng = pointOnRoute(busLocationModel.originLatLng(), routeModel.getRouteLatLngPoints());
                    if (projLatLng != null) {
                        if (!previousPointsOnRoute.isEmpty()) {
                            LatLng lastAddedLoc = previousPointsOnRoute.get(previousPointsOnRoute.size() - 1);
                            double movementDistance = SphericalUtil.computeDistanceBetween(lastAddedLoc, projLatLng);
                            // Compared only with the last kept point, so a run of small moves, say
                            // 3 m each with a 5 m threshold, is dropped even though together they
                            // exceed it.
                            if (movementDistance >= distanceBetween) {
                                previousPointsOnRoute.add(projLatLng);
                            }
                        } else {
                            previousPointsOnRoute.add(projLatLng);
                        }
                    }

                }

                // A batch smaller than count is taken as the end of the stored history.
                if (prevLocations.size() < count) {
                    locationsExistInDb = false;
                }


            } else {
                locationsExistInDb = false;
            }
        }


        return previousPointsOnRoute;
    }




    // result > 0 : number of consecutive point pairs that moved forward on the leg
    // result = 0 : no forward movement found
    private int movedByLeg(RouteStep legStep, List<LatLng> lastProj) {

        // With a history of five points there are four pairs, so the result ranges from 0 to 4;
        // fewer than two points always gives 0.
        int movementCount = 0;

        if (lastProj != null && lastProj.size() > 1) {

            if (lastProj.size() > 1) {

                // Index p-1 is read as the later point and index p as the earlier one, so forward
                // motion is counted only when lastProj runs from newest to oldest.
                for (int p = 1; p < lastProj.size(); p++) {
                    LatLng lastPoint = lastProj.get(p-1);
                    LatLng prevPoint = lastProj.get(p);

                    RouteStep lastPointStep;
                    // A point is placed on legStep when it lies within 20 m of that step's
                    // straight start-end segment; otherwise earlier steps of the same leg are
                    // searched, and a point matching none of them gets null.
                    if (pointInsidePath(lastPoint, legStep.getStartLocation().toLatLng(), legStep.getEndLocation().toLatLng())) {
                        lastPointStep = legStep;
                    } else {
                        lastPointStep = previousRouteStepOnSameLegThatContainLatLng(legStep, lastPoint);
                    }

                    RouteStep prevPointStep;
                    if (pointInsidePath(prevPoint, legStep.getStartLocation().toLatLng(), legStep.getEndLocation().toLatLng())) {
                        prevPointStep = legStep;
                    } else {
                        prevPointStep = previousRouteStepOnSameLegThatContainLatLng(legStep, prevPoint);
                    }

                    // A pair with either point unplaced adds nothing.
                    if (lastPointStep != null && prevPointStep != null) {

                        // Uses RouteStep.equals; within one step, being closer to its end counts
                        // as forward, so being 80 m from the end and then 60 m adds one.
                        if (lastPointStep.equals(prevPointStep)) {
                            // same step
                            double distanceToStepEnd = SphericalUtil.computeDistanceBetween(lastPoint, lastPointStep.getEndLocation().toLatLng());
                            double prevDistanceToStepEnd = SphericalUtil.computeDistanceBetween(prevPoint, prevPointStep.getEndLocation().toLatLng());

                            if (distanceToStepEnd < prevDistanceToStepEnd) {
                                movementCount += 1;
                            }


                        } else {
                            // Different steps sharing a step number are ordered by path index;
                            // otherwise a higher step number for the later point counts as
                            // forward.
                            if (lastPointStep.getStepNumber() == prevPointStep.getStepNumber()) {
                                if (lastPointStep.getPathIndex() > prevPointStep.getPathIndex()) {
                                    movementCount += 1;
                                }
                            } else if (lastPointStep.getStepNumber() > prevPointStep.getStepNumber()) {
                                movementCount += 1;
                            }
                        }
                    }
                }
            }
        }

        return movementCount;
    }

    /**
     * Searches backwards from the given step through earlier entries of routeModel's step list,
     * stopping at the first step on a different leg, and returns the nearest earlier step whose
     * start-end segment is within 20 m of the point, or null.
     */
    private RouteStep previousRouteStepOnSameLegThatContainLatLng(RouteStep step, LatLng latLng) {

        // Takes the step's stored index as its position in routeModel.getRouteSteps(); at index 0
        // there is nothing earlier to search.
        int indexInList = step.getRouteStepIndexInList();
        if (indexInList != 0) {

            for (int i = indexInList -1; i >= 0; i--) {
                RouteStep earlierStep = routeModel.getRouteSteps().get(i);
                if (earlierStep.getLegNumber() != step.getLegNumber()) {
                    break;
                }

                boolean inSideStepBefore = pointInsidePath(latLng, earlierStep.getStartLocation().toLatLng(), earlierStep.getEndLocation().toLatLng());
                if (inSideStepBefore) {
                    return earlierStep;
                }

            }
        }

        return null;
    }


    /**
     * Synchronous form of nearestPointOnRoute, used for each history position: returns the
     * helper's nearest point when the position is within 50 m of the route, else null.
     */
    private LatLng pointOnRoute(LatLng pointLatLng, List<LatLng> latLngs) {

        if (latLngs != null) {

            boolean nearRoute = PolyUtil.isLocationOnPath(pointLatLng,
                    latLngs,
                    true, MAX_LOCATION_TO_ROUTE_DISTANCE);

            if (nearRoute) {
                return RouteAnalizerHelper.findNearestPoint(pointLatLng, latLngs);
            }
        }

        return null;
    }


    /**
     * Whether the point lies on the section from start to end, with the same 20 m geodesic
     * tolerance findStepsWithPoint uses, so a projection taken from the route polyline still
     * matches a section it does not meet exactly (one running north-south or east-west, say).
     */
    private boolean pointInsidePath(LatLng point,
                                       LatLng startLatLng,
                                       LatLng endLatLng) {

        // Tests only the great-circle segment between the two endpoints, not the intermediate
        // points of the step polyline.
        return PolyUtil.isLocationOnPath(point, Arrays.asList(startLatLng, endLatLng), true, 20);
    }
}
