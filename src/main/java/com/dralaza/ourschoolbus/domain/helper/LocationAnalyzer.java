/*
 * Takes raw bus GPS fixes, snaps them onto cached route paths and turns them into arrival and
 * route-finish events. initialize must run first: it loads routes into analizedRoutes, then for
 * parent users loads children and ties each to a route leg, which needs those routes already
 * present. Each fix from prepareAndAnalyze is projected on an IO thread. On the main thread it is
 * then optionally stored, analysed by LocationOnRouteUseCase starting from the bus's last known
 * leg, and passed to the parent or driver handler, which saves it in LocationManager and posts
 * RxBus events. The per-bus leg, the per-child notified state and the finish flag carry over
 * between fixes until the reset methods clear them.
 */
package com.dralaza.ourschoolbus.domain.helper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.LocationManager;
import com.dralaza.ourschoolbus.domain.interactor.arrive_analizer.LocationOnRouteUseCase;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.ChildRouteProjection;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusArriveEvent;
import com.dralaza.ourschoolbus.rxbus.events.DisplayBusLocationEvent;
import com.dralaza.ourschoolbus.utils.RouteAnalizerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationAnalyzer {

    private DataManager dataManager;

    /**
     * Students with a route id above zero, filled only for the parent role; it stays null until
     * loadCurrentUserChildren runs.
     */
    private List<ChildModel> childrenList;
    /**
     * Route id to parsed route; it holds only routes whose entity had a defined id and JSON and
     * whose mapped model also has a defined id.
     */
    private HashMap<Integer, RouteModel> analizedRoutes;
    /**
     * Child id to child once an arrival event was posted; presence blocks further arrival events
     * for that child until one of the reset methods removes it.
     */
    private HashMap<Integer, ChildModel> notifiedChildren;
    /**
     * Child id to the index of the route leg whose end point lies nearest the child's coordinates.
     */
    private HashMap<Integer, ChildRouteProjection> childProjectionMap;
    /**
     * Bus id to the leg number of its last projected step, handed to the use case as a starting
     * leg; a missing entry is passed as -1.
     */
    private HashMap<Integer, Integer> busLegMap;

    /**
     * Set when the finish event is posted, so it fires once until
     * resetNotifyStateForFinishLocation clears it.
     */
    private boolean notifiedAboutRouteFinish;

    /**
     * Clears the shared LocationManager so positions saved by an earlier analyzer don't carry
     * over; no routes or children are loaded until initialize.
     */
    public LocationAnalyzer(Context context) {
        dataManager = new DataManager(context);

        analizedRoutes = new HashMap<>();
        childProjectionMap = new HashMap<>();
        notifiedChildren = new HashMap<>();
        busLegMap = new HashMap<>();

        LocationManager.getInstance().resetLocations();
    }

    /**
     * Also re-arms the route-finish event for the new session.
     */
    public void initialize() {
        notifiedAboutRouteFinish = false;

        loadCurrentUserRoutes();
        if("parent".equals(dataManager.getUserRole())) loadCurrentUserChildren();
    }

    /**
     * Rebuilds the child list against routes already loaded; children whose projection is now null
     * keep any entry left in childProjectionMap from an earlier load.
     */
    public void reloadStudentsData() {
        if("parent".equals(dataManager.getUserRole())) loadCurrentUserChildren();
    }

    /**
     * Prepare received location (attach outer information) and analyze its current state
     */
    public void prepareAndAnalyze(final int busId,
                                   final int routeId,
                                   final LatLng location,
                                   final long timeinMs,
                                   final boolean storeToDb) {
        // Errors from projection or storage are only printed, and the fix is then dropped without
        // analysis.
        Log.i("TAG", "prepare and analyze locations");
        prepareReceivedLocationObservable(busId, routeId, location, timeinMs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BusLocationModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BusLocationModel busLocationModel) {
                        // Storing happens before analysis, so the stored model already carries the
                        // projection when one was found.
                        if(storeToDb) {
                            BusLocationRepository busLocationRepository = new BusLocationRepository();
                            busLocationRepository.add(busLocationModel);
                        }

                        handleBusLocation(busId, routeId, busLocationModel);
                    }
                });
    }

    /**
     * Attach outer route information by route id to incoming location model: route projection
     *
     * @return Location model
     */
    private Observable<BusLocationModel> prepareReceivedLocationObservable(int busId, final int routeId, LatLng location, long timeInMs) {
        // The model starts with a null projection. A projection is set only when the route is
        // known, its path is non-empty, and the fix lies within MAX_LOCATION_TO_ROUTE_DISTANCE of
        // the path; otherwise the fix is emitted unchanged.
        return Observable.just(new BusLocationModel(busId, routeId, location.latitude, location.longitude, timeInMs, null))
                .asObservable()
                .flatMap(new Func1<BusLocationModel, Observable<BusLocationModel>>() {
                    @Override
                    public Observable<BusLocationModel> call(BusLocationModel busLocationModel) {
                        RouteModel routeModel  = analizedRoutes.get(routeId);

                        if(routeModel != null) {
                            List<LatLng> path = routeModel.getRouteLatLngPoints();
                            if(path != null && !path.isEmpty()) {

                                // Geodesic check with the tolerance in meters, so a fix far off
                                // the route is never snapped onto it.
                                boolean isPointInPath = PolyUtil.isLocationOnPath(busLocationModel.originLatLng(), path, true, LocationOnRouteUseCase.MAX_LOCATION_TO_ROUTE_DISTANCE);

                                if(isPointInPath) {
                                    LatLng locationProjOnRoute = RouteAnalizerHelper.findNearestPoint(busLocationModel.originLatLng(), path);
                                    if(locationProjOnRoute != null) {
                                        busLocationModel.setProjOnRoute(locationProjOnRoute);
                                    }
                                }
                            }
                        }

                        return Observable.just(busLocationModel);
                    }
                });
    }

    private void handleBusLocation(final int busId, final int routeId, final BusLocationModel location) {

        // A route that isn't loaded gives null here, and the use case receives it as is.
        RouteModel routeModel = analizedRoutes.get(routeId);

        LocationOnRouteUseCase analizeLocationUseCase =
                new LocationOnRouteUseCase(routeModel,
                        location,
                        busId,
                        busLegMap.containsKey(busId) ? busLegMap.get(busId) : -1);

        analizeLocationUseCase.execute(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                // The result may be null; then both handlers and the leg update are skipped, but
                // the display event below is still posted.
                RouteStepLocation busProjOnRoute = ((RouteStepLocation) o);

                if(busProjOnRoute != null) {

                    if ("parent".equals(dataManager.getUserRole())) {
                        handleParentBusLocation(busProjOnRoute, routeId);
                    } else {
                        handleDriverBusLocation(busProjOnRoute, routeId);
                    }

                    // The next fix for this bus starts analysis from the leg found now.
                    busLegMap.put(busId, busProjOnRoute.getStep().getLegNumber());
                }

                // publish event with current bus location - for parent and driver accordingly
                RxBus.instanceOf().post( new BaseEvent<DisplayBusLocationEvent>(
                        1,
                        new DisplayBusLocationEvent(busId, routeId, busProjOnRoute, location != null ? location.originLatLng() : null)) );
            }
        });
    }

    /**
     * Posts an arrival event at most once per child. It fires only when the child is on this
     * route, has both coordinates set, is present today, was not yet notified, has a leg
     * projection, and the along-route distance is between zero and the configured notify distance.
     * Example: with a notify distance of 500 and a computed distance of 320, an event carrying 320
     * is posted and the child is marked, so later fixes skip it. A result of -1, meaning the
     * child's leg is behind the bus, never notifies.
     */
    private void handleParentBusLocation(RouteStepLocation busProjectionOnRoute, int routeId) {
        if(busProjectionOnRoute != null) {
            LocationManager.getInstance().saveLocationOnRoute(busProjectionOnRoute, routeId);

            //check do we need to display notification
            for(ChildModel childModel : childrenList) {
                // -200 marks an unset child location
                if(childModel.getRouteId() == routeId
                        && childModel.getLat() != -200.0
                        && childModel.getLng() != -200.0
                        && notifiedChildren.get(childModel.getId()) == null
                        && childModel.isStudentPresentToday()) {

                    // Children whose route was not loaded when the children were read have no
                    // projection and are never notified.
                    if(childProjectionMap.get(childModel.getId()) != null) {
                        double distance = evaluateDistanceToChild(routeId, busProjectionOnRoute, childProjectionMap.get(childModel.getId()));
                        double arriveDistance = dataManager.getBusArrivingNotifyDistance();
                        if(distance >=0 && distance <= arriveDistance) {
                            notifiedChildren.put(childModel.getId(), childModel);

                            // publish app event -> "bus is arriving!!!"
                            RxBus.instanceOf()
                                    .post(
                                            new BaseEvent<BusArriveEvent>(11,
                                                    BusArriveEvent.initForChild(childModel, (int)Math.round(distance))
                                            )
                                    );
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires the finish event once, when the projection lies on the route's last step and
     * distanceFromProjectionToPathEnd reports 20 or less. Earlier steps and routes without steps
     * never trigger it.
     */
    private void handleDriverBusLocation(RouteStepLocation busProjectionOnRoute, int routeId) {
        if(busProjectionOnRoute != null) {
            LocationManager.getInstance().saveLocationOnRoute(busProjectionOnRoute, routeId);

            if(!notifiedAboutRouteFinish && analizedRoutes.get(routeId) != null ) {
                // check do we need to display route finish notification
                RouteModel route = analizedRoutes.get(routeId);
                List<RouteStep> routeSteps = route.getRouteSteps();
                if (routeSteps != null) {
                    int stepsCount = routeSteps.size();
                    if (stepsCount > 0) {
                        RouteStep lastRouteStep = routeSteps.get(stepsCount - 1);

                        // The match depends on RouteStep.equals against the last element of
                        // getRouteSteps.
                        if (busProjectionOnRoute.getStep().equals(lastRouteStep)) {
                            double distance = busProjectionOnRoute.distanceFromProjectionToPathEnd();

                            if (distance <= 20.0) {
                                notifiedAboutRouteFinish = true;

                                // publish app event -> "route is finished!"
                                RxBus.instanceOf()
                                        .post(
                                                new BaseEvent<BusArriveEvent>(11,
                                                        BusArriveEvent.initForRouteEnd(routeId, (int) distance, null, null)
                                                )
                                        );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loaded routes and the route-finish flag are kept; only child and bus-leg state is cleared.
     */
    public void reset() {
        // The list is emptied, not dropped, so a location handled before loadCurrentUserChildren
        // runs again finds no children to notify.
        if(childrenList != null) childrenList.clear();
        if(notifiedChildren != null) notifiedChildren.clear();
        if(childProjectionMap != null) childProjectionMap.clear();
        if(busLegMap != null) busLegMap.clear();
    }

    /**
     * Lets children on this route be notified again and forgets this bus's leg. When no children
     * are loaded or routeId is not positive, nothing is cleared, including the bus leg.
     */
    public void resetNotifyStateForChildrenOnRoute(int routeId, int busId) {
        if(childrenList != null && !childrenList.isEmpty() && routeId > 0) {
            for(ChildModel child : childrenList) {
                if (child.getRouteId() == routeId)
                    notifiedChildren.remove(child.getId());
            }

            if(busLegMap != null) busLegMap.remove(busId);
        }
    }

    /**
     * Clears the leg of every bus, not just one, so the next fixes start analysis with -1.
     */
    public void resetNotifyStateForFinishLocation() {
        notifiedAboutRouteFinish = false;
        if(busLegMap != null) busLegMap.clear();
    }

    /**
     * Returns -1 when the child's leg is behind the bus's leg. Otherwise it adds the distance from
     * the bus to the end of its current leg and the full length of each later leg up to and
     * including the child's leg. It stops early once the sum passes the notify distance, because
     * the caller only checks against that limit. Example: the bus is 150 from the end of leg 1,
     * the child is on leg 3, legs 2 and 3 are 400 and 300, and the notify distance is 500. After
     * leg 2 the sum is 550, so 550 is returned without adding leg 3.
     */
    private double evaluateDistanceToChild(int routeId, RouteStepLocation busLocation, ChildRouteProjection childRouteProjection) {
        if(childRouteProjection.getRouteLegIndex() >= busLocation.getStep().getLegNumber()) {
            // child's leg is the bus's current leg or one ahead - may notify
            RouteModel route = analizedRoutes.get(routeId);

            // distance is the distance from current projection point to end of its route leg
            double distance = evaluateDistanceToLegEnd(busLocation, route);

            // The bus's own leg is already covered by evaluateDistanceToLegEnd, so summing starts
            // at the next leg.
            for(int k = busLocation.getStep().getLegNumber() + 1; k <= childRouteProjection.getRouteLegIndex(); k++) {
                distance = distance + route.getLeg(k).getDistance();

                if(distance >  dataManager.getBusArrivingNotifyDistance()) {
                    return distance;
                }
            }

            return distance;
        }

        return -1;
    }

    /**
     * Starts from the projection's distance to its path end. It then adds the later path pieces of
     * the current step and the full distance of every later step in the same leg. If the leg is
     * not found, only that starting distance is returned.
     */
    public static double evaluateDistanceToLegEnd(RouteStepLocation routeLocation, RouteModel route) {
        double dist = routeLocation.distanceFromProjectionToPathEnd();

        RouteStep busLocationStep = routeLocation.getStep();
        RouteModel.RouteLeg busLeg = route.getLeg(busLocationStep.getLegNumber());

        if(busLeg != null) {
            for (int i = busLocationStep.getStepNumber(); i < busLeg.getSteps().size(); i++) {
                RouteModel.LegStep busLocationStepData = busLeg.getSteps().get(i);

                // projection of our location is on this step ?
                if (i == busLocationStep.getStepNumber()) {

                    // The piece at pathIndex is not summed; its remaining part is the starting
                    // value. Example: pathIndex 2 in a step of five pieces adds pieces 3 and 4.
                    for (int k = busLocationStep.getPathIndex() + 1; k < busLocationStepData.getPath().size(); k++) {
                        RouteModel.StepPath pathData = busLocationStepData.getPath().get(k);
                        dist = dist + pathData.getDistance();
                    }
                } else {
                    dist = dist + busLocationStepData.getDistance();
                }
            }
        }

        return dist;
    }

    private void loadCurrentUserChildren() {

        // The same list object is cleared rather than replaced.
        if(childrenList == null) {
            childrenList = new ArrayList<>();
        } else {
            childrenList.clear();
        }

        StudentRepository studentRepository = new StudentRepository();
        // All students are queried, and only those with a route id above zero are kept.
        List<ChildModel> allStudents = studentRepository.query(null);

        Observable.from(allStudents).filter(new Func1<ChildModel, Boolean>() {
            @Override
            public Boolean call(ChildModel student) {
                return student.getRouteId() > 0;
            }
        }).forEach(new Action1<ChildModel>() {
            @Override
            public void call(ChildModel childModel) {
                childrenList.add(childModel);

                // A child is still listed when its route isn't loaded, but without a projection.
                RouteModel childRoute = analizedRoutes.get(childModel.getRouteId());
                if(childRoute != null) {
                    ChildRouteProjection projectionOnRoute = childLocationOnRoute(childModel, childRoute);

                    if(projectionOnRoute != null)
                        childProjectionMap.put(childModel.getId(), projectionOnRoute);
                }
            }
        });
    }

    /**
     * Picks the leg whose end point is nearest the child; a strict comparison keeps the earlier
     * leg on ties. Example: leg ends at distances 800, 120 and 300 give index 1. An empty leg list
     * still yields a projection on leg 0, and a null route or null legs give null.
     */
    private ChildRouteProjection childLocationOnRoute(ChildModel child, RouteModel route) {

        if(route != null) {
            List<RouteModel.RouteLeg> routeLegs = route.getRouteLegs();

            if(routeLegs != null) {
                double distance = 0;
                int legMinIndex = 0;

                for (int i = 0; i < routeLegs.size(); i++) {
                    if(i == 0) {
                        legMinIndex = i;
                        distance = routeLegs.get(i).getEnd().distanceTo(new Location(child.getLat(), child.getLng()));
                    } else {
                        double dist = routeLegs.get(i).getEnd().distanceTo(new Location(child.getLat(), child.getLng()));
                        if (dist < distance) {
                            distance = dist;
                            legMinIndex = i;
                        }
                    }
                }

                return new ChildRouteProjection(child.getId(), route.getRouteId(), legMinIndex);
            }
        }

        return null;
    }


    /**
     * Routes are added to, never removed from, analizedRoutes, so a later entity with the same id
     * overwrites an earlier one and repeated initialize calls keep old routes.
     */
    private void loadCurrentUserRoutes() {

        RouteRepository routeRepository = new RouteRepository();
        List<RouteEntity> routes = routeRepository.query(null);

        Observable.from(routes).filter(new Func1<RouteEntity, Boolean>() {
            @Override
            public Boolean call(RouteEntity routeEntity) {
                return routeEntity.getRouteId() != RouteEntity.ROUTE_UNDEFINED_ID && routeEntity.getRouteJson() != null;
            }
        }).forEach(new Action1<RouteEntity>() {
            @Override
            public void call(RouteEntity routeEntity) {
                if(routeEntity.getRouteId() != RouteEntity.ROUTE_UNDEFINED_ID) {
                    RouteModel routeModel =
                            new RouteModelMapper().routeFromApiModel(
                                    routeEntity.getRouteId(),
                                    routeEntity.routeModelFromJson(),
                                    routeEntity.getStatus());

                    // The mapper may return null or a model without a defined id; such routes are
                    // not cached, and fixes on them get no projection.
                    if(routeModel != null && routeModel.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID) {
                        analizedRoutes.put(routeModel.getRouteId(), routeModel);
                    }
                }
            }
        });
    }
}
