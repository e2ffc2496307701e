/*
 * Drives the driver's map screen: it listens on the app-wide RxBus, reads the selected bus, route,
 * students and school from local repositories, and tells the view what to draw. init must run
 * first, because it builds the DataManager and the event table and then subscribes; onMapReady
 * loads the user, the children, the selected route and the last stored bus locations. The selected
 * route and bus are cached in fields that later handlers read: location updates, route status
 * changes and the start and finish actions. As the bus moves, the passed part of the route is
 * hidden, the current leg is redrawn from the projected position, and the remaining time and
 * distance are recomputed.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteStatusChangeModel;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.BusByidSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationForBusSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.SchoolByidSqlSpecification;
import com.dralaza.ourschoolbus.domain.LocationManager;
import com.dralaza.ourschoolbus.domain.helper.LocationAnalyzer;
import com.dralaza.ourschoolbus.domain.interactor.routes.ChangeRouteStatusUseCase;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.presentation.model.RouteDirectionPoint;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IDriverMapPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IDriverMapFragment;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.DisplayBusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.rxbus.events.RouteStatusChangedEvent;
import com.dralaza.ourschoolbus.sockets.Location;
import com.dralaza.ourschoolbus.utils.GoogleMapsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also serves as the map's marker click listener, which onMapReady registers.
 */
public class DriverMapFragmentPresenterImpl implements IDriverMapPresenter, GoogleMap.OnMarkerClickListener{

    private static final String TAG = "MapFragmentPresenterImpl";

    private IDriverMapFragment view;

    /**
     * Running counter that numbers the shown stops. A full redraw resets it to 0, a partial one
     * sets it to startLeg minus the stops excluded before it, and setupStopPoints increments it
     * once for each stop it numbers.
     */
    private int numberOfLastAddedStopPoint;

    private Subscription rxBusSubscription;

    /**
     * Maps event type numbers to handlers; init fills it and EventListener.dispatch reads it for
     * each event from the bus.
     */
    private HashMap<Integer, EventListener> eventListener;

    private Observable observable;

    private List<ChildModel> students;

    /**
     * Flat polyline of the selected route built by drawRouteLine; the same list object is stored
     * in routePointsMap under the route id.
     */
    private List<LatLng> routePoints;

    /**
     * Set once onMapReady has run; handlers check it so that events arriving before the map exists
     * only refresh data and skip map drawing.
     */
    private boolean mapReady;

    /**
     * Last location event per route id, created lazily on the first location event.
     */
    private HashMap<Integer, DisplayBusLocationEvent> busLocationsMap;

    private HashMap<Integer, List<LatLng>> routePointsMap;

    private DataManager dataManager;

    /**
     * Stop markers keyed by their exact coordinate, so children whose legs end at the same point
     * share one entry.
     */
    private HashMap<LatLng, StopPointMapModel> stopPoint;

    private BusModel driverSelectedBus;

    private RouteModel driverSelectedRoute;

    /**
     * Leg index the bus was last seen on, or -1 when none; hidePassedLine uses it to tell a move
     * within one leg from a change of leg.
     */
    private int lastLegOnRoute = -1;

    /**
     * Students keyed by id, rebuilt together with the students list by loadChildrenData.
     */
    private HashMap<Integer, ChildModel> studentsMap;

    @Override
    public void init(IDriverMapFragment mapFragment) {
        this.view = mapFragment;

        // Must exist before checkDriverSelectedRoute or changeRouteStatus run, since both read the
        // selected ids and token from it.
        dataManager = new DataManager(mapFragment.getContext());

        // The table is filled before subscribeOnRxEvents so that it is complete when the first
        // event is dispatched.
        eventListener = new HashMap<>();
        eventListener.put(1, event -> displayBusLocation(event));
        eventListener.put(10, event -> loadUserData());
        eventListener.put(3, event -> loadBusLocationsHistory());
        eventListener.put(2, event -> syncComplete());
        eventListener.put(4, event -> updateDriverRoute());
        eventListener.put(15, event -> routeStatusChanged(event));
        eventListener.put(6, event -> busDeleted());
        // Type 31 only hides the message and does no other work.
        eventListener.put(31, event -> view.showWeakGpsMessage(false));

        subscribeOnRxEvents();

        routePoints = new ArrayList<>();
    }

    @Override
    public void onMapReady() {
        // Set first so that events handled from now on take their map-drawing branches.
        mapReady = true;

        view.getMap().setOnMarkerClickListener(this);

        loadUserData();

        // Children must be loaded before checkDriverSelectedRoute, because stop numbering reads
        // studentsMap; with an empty map every child stop is skipped.
        loadChildrenData();

        checkDriverSelectedRoute();

        // Posts the last stored location of each bus back onto the bus as type 13 events.
        loadBusLocationsHistory();

        // Restores showWeakGpsMessage(true) after the screen is rebuilt, when the route is already
        // started and the stored bus has tracker mode 1.
        if (driverSelectedRoute != null &&
                driverSelectedRoute.isRouteStarted() &&
                new BusRepository().querySingle(null) != null && new BusRepository().querySingle(null).getBusTrackerMode() == 1){
            view.showWeakGpsMessage(true);
        }
    }

    @Override
    public void onDestroy() {
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }
    }

    @Override
    public void startMovingAlongRoute() {
        // Same tracker-mode check as in onMapReady; the message is shown before the server call
        // and whatever its result.
        if (new BusRepository().querySingle(null) != null && new BusRepository().querySingle(null).getBusTrackerMode() == 1){
            view.showWeakGpsMessage(true);
        }

        changeRouteStatus(ChangeRouteStatusUseCase.RouteAction.actionStart);
    }

    @Override
    public void finishMovingAlongRoute() {
        // Hidden at once, before the finish request completes.
        view.showWeakGpsMessage(false);

        changeRouteStatus(ChangeRouteStatusUseCase.RouteAction.actionFinish);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click so GoogleMap skips its default camera move and info
        // window; tagged markers are consumed and untagged ones keep the default.
        return marker.getTag() != null;
    }

    private void busDeleted() {
        // Nothing is reset until the map exists.
        if (mapReady){
            view.resetRouteDetails();
            view.setNoAssignedRouteError();
        }
    }

    final void routeStatusChanged(BaseEvent<RouteStatusChangedEvent> routeStatusEvent) {
        RouteStatusChangedEvent event = routeStatusEvent.getData();
        // Routes broadcast status changes through the same handler as the driver's own start and
        // finish replies, so both update the map in the same way.
        handleRouteStatusChange((int)event.getRouteId(), (int)event.getBusId(), event.getRouteStatus());
    }

    private void updateDriverRoute() {
        // Children reload whatever the map state, so studentsMap is current for the next draw.
        loadChildrenData();

        if (mapReady){
            view.resetRouteDetails();

            checkDriverSelectedRoute();
        }
    }

    private void syncComplete() {
        // After a sync every cached data set is reloaded; route drawing and the location replay
        // wait until the map is ready.
        view.resetRouteDetails();

        loadUserData();

        loadChildrenData();

        if (mapReady){
            checkDriverSelectedRoute();

            loadBusLocationsHistory();
        }
    }

    /**
     * Moves the marker first, then trims the drawn route and refreshes the estimate. This second
     * part runs only when the location was projected onto the route and a route is selected.
     */
    final void displayBusLocation(BaseEvent<DisplayBusLocationEvent> displayBusLocationEvent){
        DisplayBusLocationEvent event = displayBusLocationEvent.getData();

        // The marker is updated even when no projection exists; busLocationReceived decides
        // between showing and removing it.
        busLocationReceived(event);

        RouteStepLocation projectionOnPath = event.getBusRouteLocation();
        if (projectionOnPath != null && driverSelectedRoute != null){

            hidePassedLine(projectionOnPath);

            double lengthToEnd = getEndDistance(projectionOnPath);

            Double timeToEnd = getEndTime(lengthToEnd);

            // intValue drops the fractional seconds of the estimate.
            view.setRouteTimeAndLength(timeToEnd.intValue(), lengthToEnd);
        }
    }

    private void loadUserData() {
        UserModel userModel = new UserRepository().querySingle(null);
        view.setUserProfileInfo(userModel);
    }

    private void loadChildrenData() {
        students = new StudentRepository().query(null);

        // The list is replaced first because childMapper indexes whatever students currently
        // holds.
        studentsMap = childMapper();
    }

    private HashMap<Integer, ChildModel> childMapper(){
        HashMap<Integer, ChildModel> studentModelHashMap = new HashMap<>();
        // When two students share an id, the later one in the list wins.
        for (ChildModel studentModel : students){
            studentModelHashMap.put(studentModel.getId(), studentModel);
        }

        return studentModelHashMap;
    }

    private void loadBusLocationsHistory() {
        Log.i("TAG", "loadBusLocationsHistory call from DriverMapFragmentPresenter");
        List<BusModel> buses = new BusRepository().query(null);
        if (buses != null && !buses.isEmpty()) {
            BusLocationRepository busLocationRepository = new BusLocationRepository();
            // Set once, this limit applies to every per-bus query in the loop below.
            busLocationRepository.queryLimit = 1;
            for (BusModel bus : buses){
                BusLocationModel busLocationModel = busLocationRepository.querySingle(new LocationForBusSpecification(bus.getId()));
                if (busLocationModel != null){
                    // The stored row is turned into a socket Location so that it travels the same
                    // event path as live locations.
                    Location location = new Location();
                    location.setBusId(busLocationModel.getBusId());
                    location.setRouteId(busLocationModel.getRouteId());
                    location.setLat(busLocationModel.getLat());
                    location.setLng(busLocationModel.getLng());
                    location.setTime(busLocationModel.getTimeInMSeconds());

                    Log.i("TAG", "DriverMapFragmentPresenter send BusLocationEvent ");
                    // Type 13 is not among the types registered in init, so this presenter does
                    // not handle the event itself.
                    RxBus.instanceOf().post(new BaseEvent(13,
                            new BusLocationEvent(location, false)));
                }
            }
        } else {
            Log.i("TAG", "loadBusLocationsHistory any bus location history in db");
        }
    }

    private void busLocationReceived(DisplayBusLocationEvent displayBusLocationEvent) {
        // Created lazily because the clear in the not-started branch below needs an existing map.
        if (busLocationsMap == null){
            busLocationsMap = new HashMap<>();
        }

        // Locations are shown only while the selected route is started; otherwise the bus marker
        // is removed and every cached location is dropped.
        if (driverSelectedRoute != null && driverSelectedRoute.isRouteStarted()){
            // A null origin means the bus has no position, so its marker and cached entry are
            // removed.
            if (displayBusLocationEvent.getOriginBusLocation() != null){
                int routeId = displayBusLocationEvent.getRouteId();
                busLocationsMap.put(routeId, displayBusLocationEvent);

                LatLng busLocation;
                // Prefers the point projected onto the route so the marker sits on the drawn line,
                // falling back to the raw position.
                if (displayBusLocationEvent.getBusRouteLocation() != null){
                    busLocation = displayBusLocationEvent.getBusRouteLocation().getProjection().toLatLng();
                } else {
                    busLocation = displayBusLocationEvent.getOriginBusLocation();
                }
                view.showBusLocation(busLocation, displayBusLocationEvent.getBusId(), "");

                // The projection is looked up only for logging; its value is not used further.
                RouteStepLocation routeStepLocation = LocationManager.getInstance().getLocationOnRoute(routeId);
                if (routeStepLocation != null) {
                    Log.wtf(TAG, "Current projection " + routeStepLocation);
                }
            } else {
                view.removeBusLocation(displayBusLocationEvent.getBusId());
                busLocationsMap.remove(displayBusLocationEvent.getRouteId());
            }
        } else {
            // A bus id of -1 means there is no bus marker to remove.
            if (displayBusLocationEvent.getBusId() != (-1)){
                view.removeBusLocation(displayBusLocationEvent.getBusId());
            }

            busLocationsMap.clear();
        }
    }

    /**
     * Builds the line from the bus's projected position to the end of its current leg. Example: at
     * step 2 with pathIndex 3 on a 5-segment path, the points are the projection, the ends of
     * segments 3 and 4, and then, for each later step of the leg, its first segment's start and
     * every segment's end.
     */
    private void drawCurrentBusLeg(RouteStepLocation busLocation, RouteModel routeModel){
        Log.i("TAG", "draw current bus leg");

        RouteStep step = busLocation.getStep();
        com.dralaza.ourschoolbus.domain.model.Location location = busLocation.getProjection();

        // The leg number from the projection must index an existing leg of routeModel.
        RouteModel.RouteLeg leg = routeModel.getRouteLegs().get(step.getLegNumber());
        List<LatLng> points = new ArrayList<>();
        for (int i = step.getStepNumber(); i < leg.getSteps().size(); i++){
            RouteModel.LegStep legStep = leg.getSteps().get(i);
            if (i == step.getStepNumber()) {
                for (int j = step.getPathIndex(); j < legStep.getPath().size(); j++) {
                    if (j == step.getPathIndex()) {
                        points.add(location.toLatLng());
                    }
                    points.add(legStep.getPath().get(j).getEnd().toLatLng());
                }
            } else {
                for (int j = 0; j < legStep.getPath().size(); j++) {
                    if (j == 0) {
                        points.add(legStep.getPath().get(j).getStart().toLatLng());
                    }
                    points.add(legStep.getPath().get(j).getEnd().toLatLng());
                }
            }
        }


        // Drawn under the route id as the dynamic part, which hidePassedLine hides before each
        // redraw.
        view.displayDynamicRoutePart(routeModel.getRouteId(), points);
    }

    /**
     * startLegNumber 0 is a full redraw: stop numbering and markers are rebuilt. A higher value
     * only redraws the line for the legs ahead and leaves the markers alone.
     */
    private void drawStaticRoutePart(int startLegNumber, RouteModel route){
        if (startLegNumber == 0){
            // A full redraw restarts numbering and empties the marker map before setupStopPoints
            // refills it.
            numberOfLastAddedStopPoint = 0;

            if (stopPoint == null){
                stopPoint = new HashMap<>();
            } else {
                stopPoint.clear();
            }
        }

        Log.wtf(TAG, "Draw static route part " + startLegNumber);


        List<RouteModel.RouteLeg> legList = route.getRouteLegs();
        List<LatLng> points = new ArrayList<>();
        for (int i = startLegNumber; i < legList.size(); i++){
            RouteModel.RouteLeg leg = legList.get(i);
            // Each step adds its first segment's start and then every segment's end, giving one
            // continuous polyline across all legs from startLegNumber on.
            for (int j = 0; j < leg.getSteps().size(); j++){
                for (int k = 0; k < leg.getSteps().get(j).getPath().size(); k++){
                    if (k == 0) {
                        points.add(leg.getSteps().get(j).getPath().get(k).getStart().toLatLng());
                    }
                    points.add(leg.getSteps().get(j).getPath().get(k).getEnd().toLatLng());
                }
            }

            // Stop markers are rebuilt only on a full redraw; a partial one leaves them to
            // setupDynamicWayPoints.
            if (startLegNumber == 0){
                LatLng end = new LatLng(leg.getEnd().getLatitude(), leg.getEnd().getLongitude());

                setupStopPoints(end, leg.getEndTypeId(), leg.getEndType());

            }
        }

        if (startLegNumber == 0) {
            view.clearWayPoints();
            view.showWayPoints(stopPoint);
        }

        // Bounds are optional; both corners are passed as null when the route has none.
        LatLng southWest = route.getBounds() != null ?
                new LatLng(route.getBounds().getSouth(), route.getBounds().getWest()) : null;
        LatLng northEast = route.getBounds() != null ?
                new LatLng(route.getBounds().getNorth(), route.getBounds().getEast()) : null;

        // Callers pass driverSelectedRoute as route, so this id matches the legs drawn above.
        view.displayRoute(driverSelectedRoute.getRouteId(), points, southWest, northEast,
                Constants.COLORS_OF_ROUTES[0]);
    }

    /**
     * Rebuilds the whole route from the stored API model: stop markers, total time and distance,
     * the flattened polyline, and then the map line and markers.
     */
    private void drawRouteLine(int routeId, APIGoogleRouteModel googleRouteModel, String color){
        int overallTimeInSeconds = 0;
        double distance = 0;

        if (stopPoint == null){
            stopPoint = new HashMap<>();
        } else {
            stopPoint.clear();
        }

        List<RouteModel.LegStep> steps = new ArrayList<>();
        RouteModel route = new RouteModelMapper().routeFromApiModel(routeId, googleRouteModel, "finish");
        if (route != null && route.getRouteLegs() != null && !route.getRouteLegs().isEmpty()) {
            // Numbering restarts only when the mapped route has legs.
            numberOfLastAddedStopPoint = 0;

            for (int i = 0; i < route.getRouteLegs().size(); i++) {
                RouteModel.RouteLeg leg = route.getRouteLegs().get(i);
                double lat = leg.getEnd().getLatitude();
                double lng = leg.getEnd().getLongitude();
                LatLng end = new LatLng(lat, lng);

                setupStopPoints(end, leg.getEndTypeId(), leg.getEndType());

                // Parses each leg's "value" time entry as an integer and sums it; a non-numeric
                // entry throws NumberFormatException.
                overallTimeInSeconds += Integer.valueOf(leg.getTime().get("value"));
                distance += leg.getDistance();
                steps.addAll(leg.getSteps());
            }

            // Full-route totals are shown here; displayBusLocation later replaces them with the
            // remaining values.
            view.setRouteTimeAndLength(overallTimeInSeconds, distance);
        }

        // Cleared in place; because the same list is stored in routePointsMap, that entry changes
        // with it.
        routePoints.clear();

        List<LatLng> points = new ArrayList<>();
        HashMap<LatLng, RouteDirectionPoint> directions = new HashMap<>();
        for (int i = 0; i < steps.size(); i++){
            for (int j = 0; j < steps.get(i).getPath().size(); j++){
                if (j == 0){
                    points.add(steps.get(i).getPath().get(j).getStart().toLatLng());
                }
                points.add(steps.get(i).getPath().get(j).getEnd().toLatLng());
            }
        }


        for (int i = 0; i < points.size(); i++){
            if (i != points.size() - 1){
                double rotation = GoogleMapsUtils.rotationValueForDirectionShow(points.get(i), points.get(i + 1));
                double lat = (points.get(i).latitude + points.get(i + 1).latitude) / 2;
                double lng = (points.get(i).longitude + points.get(i + 1).longitude) / 2;
                LatLng latLng = new LatLng(lat, lng);
                if (!directions.containsKey(latLng)){
                    directions.put(latLng, new RouteDirectionPoint(latLng, (float)rotation));
                } else {
                    RouteDirectionPoint tmp = directions.get(latLng);
                    tmp.increaseRepeateCount();
                    directions.put(latLng, tmp);
                }
            }
        }

        if (!points.isEmpty()){
            routePoints.addAll(points);
        }

        // Drawing is skipped entirely when no path points were found.
        if (!routePoints.isEmpty()) {
            routePointsMap.put(routeId, routePoints);

            if (route != null) {
                // The old line for this id is hidden before the new one is drawn so that redraws
                // do not stack.
                view.hideRoute(route.getRouteId());

                LatLng southWest = route.getBounds() != null ?
                        new LatLng(route.getBounds().getSouth(), route.getBounds().getWest()) : null;
                LatLng northEast = route.getBounds() != null ?
                        new LatLng(route.getBounds().getNorth(), route.getBounds().getEast()) : null;

                view.displayRoute(routeId, routePoints, southWest, northEast, color);
            }

            view.showWayPoints(stopPoint);
        }
    }

    /**
     * Adds one numbered marker for a leg end. A child end counts only if the student is loaded and
     * present today; any other end type is treated as the selected bus's school. Example: two
     * present children ending at the same point give number 1 to the first, then the second merges
     * into the same entry, which is replaced with number 2.
     */
    private void setupStopPoints(LatLng end, int endTypeId, String endType) {
        StopPointMapModel stopPointMapModel = new StopPointMapModel();
        if ("child".equals(endType)) {
            ArrayList<ChildModel> childrenOfThePoint = new ArrayList<>();

            // With no students loaded nothing is added and the counter does not move.
            if (studentsMap == null || studentsMap.isEmpty()){
                return;
            }

            if (stopPoint.containsKey(end)){
                // Reuses the existing children list, so the merged entry keeps earlier children at
                // this point.
                childrenOfThePoint = stopPoint.get(end).getChildren();
            }

            if (studentsMap.containsKey(endTypeId)) {
                ChildModel traveller = studentsMap.get(endTypeId);

                if (traveller.isStudentPresentToday()) {
                    childrenOfThePoint.add(traveller);
                    stopPointMapModel.setChildren(childrenOfThePoint);

                    numberOfLastAddedStopPoint++;

                    stopPointMapModel.setNumberOfStep(numberOfLastAddedStopPoint);
                }
            }

        } else {
            // Non-child ends read driverSelectedBus, so it must be set before any route with such
            // legs is drawn.
            if (driverSelectedBus.getSchoolId() > 0) {
                SchoolModel schoolModel = new SchoolsRepository().querySingle(new SchoolByidSqlSpecification(driverSelectedBus.getSchoolId()));
                if (schoolModel != null) {
                    stopPointMapModel.setSchool(schoolModel);

                    numberOfLastAddedStopPoint++;
                    stopPointMapModel.setNumberOfStep(numberOfLastAddedStopPoint);
                }
            }
        }

        // Only models given a positive number are stored; excluded children and a missing school
        // leave no marker.
        if (stopPointMapModel.getNumberOfStep() > 0){
            stopPoint.put(end, stopPointMapModel);
        }
    }

    private void subscribeOnRxEvents(){
        // Subscribes on a new thread but observes on the main thread, since handlers update views.
        rxBusSubscription = RxBus.instanceOf().getEvents().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> EventListener.dispatch(eventListener, event)
                        , throwable -> {
                            // Errors are only printed; in RxJava 1 an onError ends the
                            // subscription, so no later events are delivered to this presenter.
                            throwable.printStackTrace();
                        });
    }

    /**
     * On the same leg only the dynamic part is redrawn. On a new leg the static line is also
     * redrawn from the next leg and the remaining stops are renumbered. Example: with 4 legs and
     * the bus entering leg 1, the dynamic line covers the rest of leg 1, the static line covers
     * legs 2 and 3, and markers are built from leg 1's end onward.
     */
    private void hidePassedLine(RouteStepLocation busLocation) {
        if (lastLegOnRoute != -1 && lastLegOnRoute == busLocation.getStep().getLegNumber()){
            //remove only passed steps
            view.hideDynamicRoutePart(driverSelectedRoute.getRouteId());
            drawCurrentBusLeg(busLocation, driverSelectedRoute);
        } else {
            lastLegOnRoute = busLocation.getStep().getLegNumber();

            view.hideDynamicRoutePart(driverSelectedRoute.getRouteId());
            drawCurrentBusLeg(busLocation, driverSelectedRoute);

            view.hideRoute(driverSelectedRoute.getRouteId());

            // On the last leg there is no static part left, so only the dynamic line remains.
            if (driverSelectedRoute.getRouteLegs().size() - 1 > lastLegOnRoute){
                drawStaticRoutePart(lastLegOnRoute + 1, driverSelectedRoute);
            }

            view.clearWayPoints();
            setupDynamicWayPoints(driverSelectedRoute, lastLegOnRoute);
            view.showWayPoints(stopPoint);
        }
    }

    private void setupDynamicWayPoints(RouteModel route, int startLeg) {
        stopPoint.clear();

        if (route != null && route.getRouteLegs() != null && !route.getRouteLegs().isEmpty()) {
            int analyzedStopNumber = analyzePreviousExcludedStopsBeforeLeg(route, startLeg);

            // Continues numbering from the stops already passed. Example: startLeg 3 with one
            // earlier absent child gives 2, so the next numbered stop is 3, the same number the
            // full-route drawing gives it.
            numberOfLastAddedStopPoint = startLeg - analyzedStopNumber;

            for (int i = startLeg; i < route.getRouteLegs().size(); i++) {
                RouteModel.RouteLeg leg = route.getRouteLegs().get(i);
                LatLng end = new LatLng(leg.getEnd().getLatitude(), leg.getEnd().getLongitude());

                setupStopPoints(end, leg.getEndTypeId(), leg.getEndType());
            }
        }
    }

    /**
     * Counts legs before startLeg that end at a child absent today or not among the loaded
     * students, which never received a number (see setupStopPoints).
     */
    private int analyzePreviousExcludedStopsBeforeLeg(RouteModel route, int startLeg) {
        int numberOfExcludedStops = 0;

        for (int j = 0; j < startLeg; j++){
            RouteModel.RouteLeg leg = route.getRouteLegs().get(j);
            if ("child".equals(leg.getEndType())){
                ChildModel child = studentsMap.get(leg.getEndTypeId());
                if (child == null || !child.isStudentPresentToday()){
                    numberOfExcludedStops++;
                }
            }
        }

        return numberOfExcludedStops;
    }

    /**
     * Updates the cached started flag, broadcasts follow-up events, redraws the route from scratch
     * and then stores the status. A "start" status posts types 23 and 26; any other status counts
     * as not started, posts 25 and 27 and removes the bus marker.
     */
    private void handleRouteStatusChange(int routeId, int busId, String status) {
        if (driverSelectedRoute != null && driverSelectedBus != null) {
            driverSelectedRoute.setRouteStarted("start".equals(status));
            if ("start".equals(status)) {
                RxBus.instanceOf().post(new BaseEvent(23));
                RxBus.instanceOf().post(new BaseEvent(26));
            }

            view.displayDriverRouteStatus(driverSelectedRoute.isRouteStarted());

            if (!driverSelectedRoute.isRouteStarted()) {
                RxBus.instanceOf().post(new BaseEvent(25));
                RxBus.instanceOf().post(new BaseEvent(27));
                view.removeBusLocation(driverSelectedBus.getId());

                if (busLocationsMap != null) {
                    busLocationsMap.remove(driverSelectedRoute.getRouteId());
                }
            }

            view.hideDynamicRoutePart(driverSelectedRoute.getRouteId());
            // Resetting to -1 makes the next location count as a leg change, so the static part
            // and markers are rebuilt then.
            lastLegOnRoute = -1;

            if (driverSelectedBus.getId() != BusModel.BUS_UNDEFINED_ID && driverSelectedRoute.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID){
                // A full redraw brings back the whole line and the full stop numbering.
                drawStaticRoutePart(0, driverSelectedRoute);

                LatLng southwest = null;
                LatLng northeast = null;
                APIGoogleRouteModel.Bounds bounds = driverSelectedRoute.getBounds();
                if (bounds != null){
                    southwest = new LatLng(bounds.getSouth(), bounds.getWest());
                    northeast = new LatLng(bounds.getNorth(), bounds.getEast());
                }
                view.zoomToBounce(southwest, northeast);
            }
        }

        // The stored row is updated for whichever route id arrived, even when no route is selected
        // here.
        RouteRepository routeRepository = new RouteRepository();
        RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(routeId));
        if (routeEntity != null){
            routeEntity.setStatus(status);
            routeRepository.add(routeEntity);
        }
    }

    /**
     * Remaining distance is the rest of the current leg (as the location analyzer measures it for
     * the parents' alerts), plus all later legs. Example: 700 left on the leg and legs of 1000
     * ahead give 1700.
     */
    private double getEndDistance(RouteStepLocation projectionOnPath){
        double routeLength = LocationAnalyzer.evaluateDistanceToLegEnd(projectionOnPath, driverSelectedRoute);

        for (int i = projectionOnPath.getStep().getLegNumber() + 1; i < driverSelectedRoute.getRouteLegs().size(); i++){

            routeLength += driverSelectedRoute.getRouteLegs().get(i).getDistance();

        }

        return routeLength;
    }

    /**
     * Uses the whole route's average speed, total distance over total time, to turn remaining
     * distance into time. Example: 10000 over 1000 seconds gives 10 per second, so 1700 remaining
     * gives 170 seconds.
     */
    private double getEndTime(double routeLength){
        int overallTimeInSeconds = 0;
        double distance = 0;

        for (RouteModel.RouteLeg leg : driverSelectedRoute.getRouteLegs()){
            overallTimeInSeconds += Integer.valueOf(leg.getTime().get("value"));
            distance += leg.getDistance();
        }

        double speed = distance / overallTimeInSeconds;

        return routeLength / speed;
    }

    @Override
    public void checkDriverSelectedRoute() {
        // Both ids must be non-negative for a route to be drawn; otherwise the screen falls back
        // to showing the school.
        int busId = dataManager.getDriverSelectedBus();
        int routeId = dataManager.getDriverSelectedRoute();

        // Reset before drawRouteLine adds the route's points to it.
        if (routePointsMap == null){
            routePointsMap = new HashMap<>();
        } else {
            routePointsMap.clear();
        }

        if (busId > -1 && routeId > -1) {
            // Starts from the undefined instance, so a missing route row leaves ROUTE_UNDEFINED_ID
            // for the checks below.
            RouteModel routeModel = RouteModel.undefinedInstance();

            BusRepository busRepository = new BusRepository();
            BusModel selectedBus = busRepository.querySingle(new BusByidSqlSpecification(busId));

            RouteRepository routeRepository = new RouteRepository();
            RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(routeId));
            if (routeEntity != null && routeEntity.getRouteId() > 0){
                APIGoogleRouteModel googleRoute = routeEntity.routeModelFromJson();
                routeModel = new RouteModelMapper().routeFromApiModel(routeEntity.getRouteId(), googleRoute, routeEntity.getStatus());
            }

            // Both cached fields are replaced even when a lookup fails, so selectedBus may be null
            // here.
            driverSelectedRoute = routeModel;
            driverSelectedBus = selectedBus;

            if (selectedBus != null && routeModel != null){
                if (selectedBus.getId() != BusModel.BUS_UNDEFINED_ID && selectedBus.getSchoolId() > 0) {
                    SchoolsRepository schoolsRepository = new SchoolsRepository();
                    SchoolModel schoolModel = schoolsRepository.querySingle(new SchoolByidSqlSpecification(selectedBus.getSchoolId()));
                    if (schoolModel != null){
                        showSchool(schoolModel);
                    }
                }

                if (selectedBus.getId() != BusModel.BUS_UNDEFINED_ID && routeModel.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID){
                    drawRouteLine(routeModel.getRouteId(), routeModel.getGoogleRouteModel(), Constants.COLORS_OF_ROUTES[0]);
                }
            }

            // Info is shown even when the bus or route could not be found.
            view.showDriverMapInfo(driverSelectedBus, driverSelectedRoute);

            if (driverSelectedRoute.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID) {
                view.displayDriverRouteStatus(driverSelectedRoute.isRouteStarted());
            }

            LatLng southwest = null;
            LatLng northeast = null;
            APIGoogleRouteModel.Bounds bounds = routeModel.getBounds();
            if (bounds != null){
                southwest = new LatLng(bounds.getSouth(), bounds.getWest());
                northeast = new LatLng(bounds.getNorth(), bounds.getEast());
            }
            view.zoomToBounce(southwest, northeast);
        } else {
            // The no-route error appears only once data has been synchronized, so an empty store
            // before the first sync shows no error.
            if (dataManager.dataSynchronized()){
                view.resetRouteDetails();
                view.setNoAssignedRouteError();
            }

            view.showDriverMapInfo(null, null);

            //show school as destination if route and bus are not assigned
            SchoolsRepository schoolsRepository = new SchoolsRepository();
            // Reads a school row without a filter, for use as the destination.
            SchoolModel schoolModel = schoolsRepository.querySingle(null);
            if (schoolModel != null && schoolModel.getId() > 0) {
                showSchool(schoolModel);
            }
        }
    }

    private void showSchool(SchoolModel schoolModel){
        view.showDestination(schoolModel);
    }

    /**
     * Runs only for a defined route; progress stays visible until the request completes or fails.
     */
    private void changeRouteStatus(ChangeRouteStatusUseCase.RouteAction routeAction) {
        if (driverSelectedRoute != null && driverSelectedRoute.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID){
            view.showProgress();
            ChangeRouteStatusUseCase changeRouteStatus = new ChangeRouteStatusUseCase(dataManager.getAuthToken(), driverSelectedRoute.getRouteId(), routeAction);
            changeRouteStatus.execute(new Subscriber() {
                @Override
                public void onCompleted() {
                    view.hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    // Failures only hide the progress; the route status and map stay as they were.
                    view.hideProgress();

                }

                @Override
                public void onNext(Object route) {
                    ApiRouteStatusChangeModel routeStatusChangeModel = (ApiRouteStatusChangeModel)route;
                    // The reply is applied only if it names the route that is still selected, so a
                    // reply for a route changed in the meantime is ignored.
                    if (driverSelectedBus != null && driverSelectedRoute != null && routeStatusChangeModel.getRouteId() == driverSelectedRoute.getRouteId()) {
                        handleRouteStatusChange(driverSelectedRoute.getRouteId(), driverSelectedBus.getId(), routeStatusChangeModel.getRouteStatus());
                    }
                }
            });
        }
    }
}
