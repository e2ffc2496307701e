/*
 * Drives the parent's bus map: it fills the student filter list, draws the route of a selected
 * student or tapped bus, marks schools and stop points, and moves bus markers as location events
 * arrive. init must run first, since it stores the view and subscribes the event handlers to
 * RxBus; onMapReady then sets the marker listeners and does the first load, and onDestroy ends the
 * subscription. The handlers, the filter callback and the marker callbacks all share
 * currentVisibleRoute, lastLegOnRoute, busLocationsMap and the loaded students. Each time a new
 * route is shown, the previous one is hidden and lastLegOnRoute is reset to -1 first.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.BusByidSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationForBusSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.SchoolByidSqlSpecification;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IParentMapPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentMapFragment;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusArriveEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.DisplayBusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.rxbus.events.RouteStatusChangedEvent;
import com.dralaza.ourschoolbus.utils.GoogleMapsUtils;
import com.dralaza.ourschoolbus.utils.RouteAnalizerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also serves as the map's marker and info-window click listener, which onMapReady registers on
 * the view's map.
 */
public class ParentMapFragmentPresenterImpl implements IParentMapPresenter, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {


    private static final String TAG = "ParentMapFragmentPresenterImpl";
    private IParentMapFragment view;
    private List<ChildModel> students;
    /**
     * Handlers keyed by the integer codes that EventListener.dispatch is given with each event
     * from RxBus. The map is filled in init before the subscription starts.
     */
    private HashMap<Integer, EventListener> eventListener;
    private Subscription rxBusSubscription;

    /**
     * Latest displayed location per route id; a newer event for the same route replaces the older
     * one. It is created lazily on the first location event, so it stays null until one arrives.
     */
    private HashMap<Integer, DisplayBusLocationEvent> busLocationsMap;
    /**
     * The one route currently drawn in detail, or null when none is shown.
     */
    private RouteModel currentVisibleRoute;
    /**
     * Leg the bus was last seen on for currentVisibleRoute; -1 means no leg has been seen since
     * that route was shown.
     */
    private int lastLegOnRoute = -1;

    /**
     * The "all students" item followed by one item per student, or an empty list when no students
     * are stored.
     */
    private List<StudentFilter> childFilters;
    private StudentFilter currentChildFilter;
    /**
     * Set only in onMapReady. Sync and route-change events that arrive earlier skip the
     * map-drawing steps.
     */
    private boolean mapReady;

    private HashMap<Integer, List<LatLng>> routePointsMap;

    /**
     * Stop markers keyed by position, rebuilt on every updateBusStopPoints call.
     */
    private HashMap<LatLng, StopPointMapModel> busStopPointsMap;

    @Override
    public void init(IParentMapFragment view) {
        this.view = view;
        this.eventListener = new HashMap<>();
        // Codes 1, 2, 3, 4 and 15 map to the bus location, sync complete, location history, driver
        // route and route status handlers.
        this.eventListener.put(1, (event) -> {
            displayBusLocation((BaseEvent<DisplayBusLocationEvent>) event);
        });
        this.eventListener.put(2, (event) -> syncComplete());
        this.eventListener.put(3, (event) -> loadBusLocationsHistory());
        this.eventListener.put(4, (event) -> {
            updateDriverRoute();
        });

        this.eventListener.put(15, (event) -> {
            routeStatusChanged((BaseEvent<RouteStatusChangedEvent>) event);
        });
        // Subscribing comes last so that every handler is already in the map when the first event
        // is dispatched.
        subscribeOnRxEvents();

    }

    @Override
    public void onMapReady() {
        this.mapReady = true;
        view.getMap().setOnMarkerClickListener(this);
        view.getMap().setOnInfoWindowClickListener(this);
        // Students load before the routes and bus history, because the bus labels use the student
        // filters.
        loadChildrenData();
        reloadParentRoutesData();
        loadBusLocationsHistory();
    }

    /**
     * Moves the bus marker first, then trims the drawn route only when the event belongs to the
     * visible route and the bus could be placed on one of its steps.
     */
    final void displayBusLocation(BaseEvent<DisplayBusLocationEvent> event) {
        DisplayBusLocationEvent displayBusLocationEvent = event.getData();
        busLocationReceived(displayBusLocationEvent);
        if (currentVisibleRoute != null && displayBusLocationEvent.getRouteId() == currentVisibleRoute.getRouteId()) {
            RouteStepLocation stepLocation = displayBusLocationEvent.getBusRouteLocation();
            if (stepLocation != null) {
                hidePassedRoutePart(stepLocation);
            }
        }
    }

    /**
     * While the bus stays on the same leg, only the moving part of the route is redrawn. When it
     * enters a new leg, the whole route is redrawn without the legs already passed, and the stop
     * points are renumbered from that leg. Example: on a route with legs 0 to 3, entering leg 1
     * draws the static part from leg 2, and entering leg 3 draws no static part.
     */
    private void hidePassedRoutePart(RouteStepLocation stepLocation) {
        if (lastLegOnRoute != -1 && lastLegOnRoute == stepLocation.getStep().getLegNumber()) {
            view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
            drawCurrentBusLeg(stepLocation, currentVisibleRoute);
        } else {
            lastLegOnRoute = stepLocation.getStep().getLegNumber();
            view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
            drawCurrentBusLeg(stepLocation, currentVisibleRoute);
            // The full static polyline must be hidden before the shorter remainder is drawn, or
            // the passed legs would stay visible.
            view.hideRoute(currentVisibleRoute.getRouteId());

            if (currentVisibleRoute.getRouteLegs().size() - 1 > lastLegOnRoute) {
                drawStaticRoutePart(lastLegOnRoute + 1, currentVisibleRoute);
            }

            updateBusStopPoints(lastLegOnRoute, currentVisibleRoute);
        }
    }

    /**
     * Builds the rest of the bus's current leg, starting at its projected point. Example: the bus
     * is in step 2 at path index 3 of a 5-segment path, and step 3 has 2 segments. The points are
     * then the projection, the ends of segments 3 and 4, and then step 3's start, end 0 and end 1.
     * Later legs are drawn by drawStaticRoutePart.
     */
    private void drawCurrentBusLeg(RouteStepLocation routeStepLocation, RouteModel routeModel) {
        Log.i("TAG", "draw current bus leg");
        RouteStep routeStep = routeStepLocation.getStep();
        Location location = routeStepLocation.getProjection();
        List<LatLng> stepPoints;
        RouteModel.RouteLeg routeLeg = routeModel.getRouteLegs().get(routeStep.getLegNumber());
        stepPoints = new ArrayList<>();
        for (int i = routeStep.getStepNumber(); i < routeLeg.getSteps().size(); i++) {
            RouteModel.LegStep legStep = routeLeg.getSteps().get(i);
            if (i == routeStep.getStepNumber()) {
                for (int j = routeStep.getPathIndex(); j < legStep.getPath().size(); j++) {
                    if (j == routeStep.getPathIndex()) {
                        // The projection replaces the start of the current segment, so the line
                        // begins where the bus is and not at the segment's start.
                        stepPoints.add(location.toLatLng());
                    }
                    stepPoints.add(legStep.getPath().get(j).getEnd().toLatLng());
                }
            } else {
                for (int j = 0; j < legStep.getPath().size(); j++) {
                    if (j == 0) {
                        // Only the first segment of a step contributes its start point, because
                        // each later segment starts where the previous one ended.
                        stepPoints.add(legStep.getPath().get(j).getStart().toLatLng());
                    }
                    stepPoints.add(legStep.getPath().get(j).getEnd().toLatLng());
                }
            }
        }
        view.displayDynamicRoutePart(routeModel.getRouteId(), stepPoints);
    }

    /**
     * Flattens every leg from legNumber to the end into one polyline, using the same
     * start-then-ends rule as drawCurrentBusLeg. The route bounds are passed as south-west and
     * north-east corners, or as nulls when the model has no bounds.
     */
    private void drawStaticRoutePart(int legNumber, RouteModel routeModel) {
        Log.wtf(TAG, "Draw static route part " + legNumber);
        List<RouteModel.RouteLeg> legs = routeModel.getRouteLegs();
        List<LatLng> stepPoints = new ArrayList<>();
        for (int i = legNumber; i < legs.size(); i++) {
            RouteModel.RouteLeg routeLeg = legs.get(i);
            for (int j = 0; j < routeLeg.getSteps().size(); j++) {
                for (int k = 0; k < routeLeg.getSteps().get(j).getPath().size(); k++) {
                    if (k == 0) {
                        stepPoints.add(routeLeg.getSteps().get(j).getPath().get(k).getStart().toLatLng());
                    }
                    stepPoints.add(routeLeg.getSteps().get(j).getPath().get(k).getEnd().toLatLng());
                }
            }
        }
        view.displayRoute(routeModel.getRouteId(), stepPoints, routeModel.getBounds() != null ? new LatLng(routeModel.getBounds().getSouth(), routeModel.getBounds().getWest()) : null, routeModel.getBounds() != null ? new LatLng(routeModel.getBounds().getNorth(), routeModel.getBounds().getEast()) : null, Constants.COLORS_OF_ROUTES[0]);
    }


    /**
     * After a data sync every drawn route is dropped and the data reloaded. Unlike
     * updateDriverRoute, this path resets the route details and reloads bus history even before
     * the map is ready.
     */
    private void syncComplete() {
        view.resetRouteDetails();
        if (currentVisibleRoute != null) {
            view.hideRoute(currentVisibleRoute.getRouteId());
            view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
            currentVisibleRoute = null;
            lastLegOnRoute = -1;
        }
        loadChildrenData();
        if (mapReady) {
            reloadParentRoutesData();
            updateSchoolsOnMap();
        }
        loadBusLocationsHistory();
    }

    /**
     * Reloads students, and while the map is ready it clears the visible route and reloads all
     * route polylines.
     */
    private void updateDriverRoute() {
        loadChildrenData();
        if (mapReady) {
            if (currentVisibleRoute != null) {
                view.hideRoute(currentVisibleRoute.getRouteId());
                view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
                currentVisibleRoute = null;
                lastLegOnRoute = -1;
            }
            view.resetRouteDetails();
            reloadParentRoutesData();
        }
    }

    private void subscribeOnRxEvents() {
        // Events are observed on the main thread because every handler touches the view. An error
        // reaching the error callback is only printed, but in RxJava it also ends this
        // subscription, so no later events are handled.
        rxBusSubscription = RxBus.instanceOf().getEvents()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> EventListener.dispatch(eventListener, event), (e) -> e.printStackTrace());
    }

    /**
     * A location event whose origin is null removes that bus. Otherwise the event is cached by
     * route id and the marker is placed at the route projection when there is one, else at the raw
     * position. With the "all students" filter the marker is labelled with the names of the
     * children on that route. With a single-student filter only that student's route bus is shown,
     * and other markers are left as they are. With no filter every bus is shown with no label.
     */
    private void busLocationReceived(DisplayBusLocationEvent busLocationEvent) {
        if (busLocationsMap == null) {
            busLocationsMap = new HashMap<>();
        }
        if (busLocationEvent.getOriginBusLocation() != null) {
            int busRouteId = busLocationEvent.getRouteId();
            busLocationsMap.put(busRouteId, busLocationEvent);
            LatLng busLatLng;
            if (busLocationEvent.getBusRouteLocation() != null) {
                busLatLng = busLocationEvent.getBusRouteLocation().getProjection().toLatLng();
            } else {
                busLatLng = busLocationEvent.getOriginBusLocation();
            }
            if (currentChildFilter != null) {
                if (currentChildFilter.isAllStudentItem()) {
                    view.showBusLocation(busLatLng, busLocationEvent.getBusId(), getChildrenForRoute(busRouteId));
                } else {
                    if (currentChildFilter.getStudentData().getRouteId() == busRouteId) {
                        view.showBusLocation(busLatLng, busLocationEvent.getBusId(), "");
                    }
                }
            } else {
                view.showBusLocation(busLatLng, busLocationEvent.getBusId(), "");
            }
        } else {
            view.removeBusLocation(busLocationEvent.getBusId());
            busLocationsMap.remove(busLocationEvent.getRouteId());
        }

    }

    /**
     * Joins the names of the students on the route, e.g. "Ann, Bob". Returns an empty string when
     * none match. The "all students" item is skipped because it holds no student.
     */
    private String getChildrenForRoute(int routeId) {
        List<ChildModel> childModels = new ArrayList<>();
        for (StudentFilter studFilter : childFilters) {
            if (!studFilter.isAllStudentItem()) {
                ChildModel child = studFilter.getStudentData();
                if (child.getRouteId() == routeId) {
                    childModels.add(child);
                }
            }
        }
        String childrenInBus = "";
        if (!childModels.isEmpty()) {
            for (int i = 0; i < childModels.size(); i++) {
                if (i == 0) {
                    childrenInBus = childModels.get(i).getName();
                } else {
                    childrenInBus = childrenInBus + ", " + childModels.get(i).getName();
                }
            }
        }
        return childrenInBus;
    }


    private void loadChildrenData() {
        StudentRepository studentRepository = new StudentRepository();
        // A null specification is passed to query every stored student.
        students = studentRepository.query(null);
        childFilters = new ArrayList<>();

        if (students != null && !students.isEmpty()) {

            // The "all students" item is added only when at least one student exists, and it
            // always comes first.
            childFilters.add(StudentFilter.instanceOfAllStudentItem());
            for (ChildModel childModel : students) {
                childFilters.add(StudentFilter.instanceOfStudent(childModel));
            }
        }

        view.showParentMapInfo(childFilters);
    }

    /**
     * Rebuilds the route-id to decoded points map from every stored route, skipping routes whose
     * stored JSON yields no model. Observable.from over a list with no scheduler emits on the
     * calling thread, so the map is complete when this method returns.
     */
    private void reloadParentRoutesData() {
        if (routePointsMap == null) {
            routePointsMap = new HashMap<>();
        } else {
            routePointsMap.clear();
        }
        RouteRepository repository = new RouteRepository();
        Observable.from(repository.query(null))
                .map(routeEntity -> new Pair<>(routeEntity.getRouteId(), routeEntity.routeModelFromJson()))
                .filter(routeModelPair -> routeModelPair.second != null)
                .forEach(routeModelPair -> {
                    List<LatLng> routePoints = getRoutePointsFromModel(routeModelPair.second);
                    routePointsMap.put(routeModelPair.first, routePoints);
                });
    }

    /**
     * With no filter selected nothing is drawn. The "all students" filter marks every school with
     * a positive id, and a single student marks only that student's school.
     */
    private void updateSchoolsOnMap() {
        if (currentChildFilter != null) {
            if (currentChildFilter.isAllStudentItem()) {
                SchoolsRepository repository = new SchoolsRepository();
                List<SchoolModel> schoolModel = repository.query(null);
                if (schoolModel != null && schoolModel.size() > 0) {
                    for (SchoolModel school : schoolModel) {
                        if (school != null && school.getId() > 0) {
                            showSchool(school);
                        }
                    }
                }


            } else {
                ChildModel selectedChild = currentChildFilter.getStudentData();
                if (selectedChild != null && selectedChild.getSchoolId() > 0) {
                    SchoolsRepository repository = new SchoolsRepository();
                    SchoolModel schoolModel = repository.querySingle(new SchoolByidSqlSpecification(selectedChild.getSchoolId()));
                    if (schoolModel != null) {
                        showSchool(schoolModel);
                    }
                }
            }
        }
    }

    /**
     * Only a "finish" status is handled. Event 11 announces the arrival only when a student
     * present today rides that route. The bus marker and its cached location are removed either
     * way.
     */
    final void routeStatusChanged(BaseEvent<RouteStatusChangedEvent> event) {
        RouteStatusChangedEvent routeStatusEvent = event.getData();
        if ("finish".equals(routeStatusEvent.getRouteStatus())) {
            BusRepository busRepository = new BusRepository();
            BusModel busModel = busRepository.querySingle(new BusByidSqlSpecification((int) routeStatusEvent.getBusId()));
            if (hasAtListSinglePresentChildOnRoute(routeStatusEvent.getRouteId())) {
                // No school may be stored locally; the arrival then names none.
                SchoolModel schoolModel = new SchoolsRepository().querySingle(
                        busModel != null ? new SchoolByidSqlSpecification(busModel.getSchoolId()) : null);
                RxBus.instanceOf().post(new BaseEvent<>(11, BusArriveEvent.initForRouteEnd((int) routeStatusEvent.getRouteId(),
                        0, busModel != null ? busModel.getNumber() : null, schoolModel != null ? schoolModel.getTitle() : "")));
            }
            if (busModel != null) {
                view.removeBusLocation(busModel.getId());
            }
            // bus locations are keyed by route id
            if (busLocationsMap != null) {
                // The cast is needed because the map keys are Integer; removing with a long would
                // box to Long and match no key.
                busLocationsMap.remove((int) routeStatusEvent.getRouteId());
            }
        }
    }

    /**
     * True when at least one student present today is on the route. False while no students are
     * loaded.
     */
    private boolean hasAtListSinglePresentChildOnRoute(long routeId) {
        int studentsCountOnRoute = 0;
        if (students != null) {
            for (ChildModel childModel : students) {
                // The int route id is widened to long for the comparison with the event's route
                // id.
                if (childModel.isStudentPresentToday() && childModel.getRouteId() == routeId) {
                    studentsCountOnRoute++;
                }
            }
        }
        return studentsCountOnRoute > 0;
    }

    /**
     * Uses only the first route of the API model, joins the steps of all its legs in order, and
     * decodes each step's "points" polyline. Steps that decode to null are skipped, and a model
     * with no routes or legs gives an empty list.
     */
    private List<LatLng> getRoutePointsFromModel(APIGoogleRouteModel googleRouteModel) {
        List<APIGoogleRouteModel.Step> steps = new ArrayList<>();
        List<LatLng> routePoints = new ArrayList<>();
        if (googleRouteModel != null && googleRouteModel.getRoutes() != null && !googleRouteModel.getRoutes().isEmpty()) {
            if (googleRouteModel.getRoutes().get(0).getLegs() != null && !googleRouteModel.getRoutes().get(0).getLegs().isEmpty()) {
                for (int i = 0; i < googleRouteModel.getRoutes().get(0).getLegs().size(); i++) {
                    APIGoogleRouteModel.Leg routeLeg = googleRouteModel.getRoutes().get(0).getLegs().get(i);
                    steps.addAll(routeLeg.getSteps());
                }
            }
        }
        for (int i = 0; i < steps.size(); i++) {
            List<LatLng> stepPoints = GoogleMapsUtils.decodePolyLine(steps.get(i).getPolyline().get("points"));
            if (stepPoints != null) {
                routePoints.addAll(stepPoints);
            }
        }
        return routePoints;
    }

    /**
     * Replays the stored location of each stored bus so that markers appear before any live
     * update.
     */
    private void loadBusLocationsHistory() {
        BusRepository busRepository = new BusRepository();
        List<BusModel> busModelList = busRepository.query(null);
        if (busModelList != null && !busModelList.isEmpty()) {
            for (BusModel busModel : busModelList) {
                showBusLocationOnMap(busModel.getId());
            }
        }
    }

    /**
     * The query is limited to one row. The marker is not drawn here: the location is posted on
     * RxBus as event 13, and this presenter draws buses only when handling event 1.
     */
    private void showBusLocationOnMap(int busId) {
        BusLocationRepository repository = new BusLocationRepository();
        repository.queryLimit = 1;
        BusLocationModel busLocationModel = repository.querySingle(new LocationForBusSpecification(busId));
        if (busLocationModel != null) {
            com.dralaza.ourschoolbus.sockets.Location location = new com.dralaza.ourschoolbus.sockets.Location();
            location.setBusId(busLocationModel.getBusId());
            location.setRouteId(busLocationModel.getRouteId());
            location.setLat(busLocationModel.getLat());
            location.setLng(busLocationModel.getLng());
            location.setTime(busLocationModel.getTimeInMSeconds());
            RxBus.instanceOf().post(new BaseEvent<>(13, new BusLocationEvent(location, false)));
        }
    }

    /**
     * First re-filters the cached bus markers: the "all students" item shows every bus with its
     * children's names, and a single student keeps only the bus of their route and removes the
     * others. Then it either shows all students, all schools and a zoom to their bounds, or shows
     * one student's route, school and home marker.
     */
    @Override
    public void childFilterSelected(StudentFilter filter) {
        currentChildFilter = filter;
        if (busLocationsMap != null) {
            for (Map.Entry<Integer, DisplayBusLocationEvent> entry : busLocationsMap.entrySet()) {
                int routeId = entry.getKey();
                DisplayBusLocationEvent locationEvent = entry.getValue();
                RouteStepLocation busRouteLocation = locationEvent.getBusRouteLocation();
                LatLng visibleLatLng;
                if (busRouteLocation != null) {
                    visibleLatLng = busRouteLocation.getProjection().toLatLng();
                } else {
                    visibleLatLng = locationEvent.getOriginBusLocation();
                }
                if (currentChildFilter.isAllStudentItem()) {
                    view.showBusLocation(visibleLatLng, locationEvent.getBusId(), getChildrenForRoute(routeId));
                } else {
                    if (routeId == currentChildFilter.getStudentData().getRouteId()) {
                        view.showBusLocation(visibleLatLng, locationEvent.getBusId(), "");
                    } else {
                        view.removeBusLocation(locationEvent.getBusId());
                    }
                }
            }
        }

        if (filter.isAllStudentItem()) {
            view.hideSelectedChildInfo();
            if (currentVisibleRoute != null) {
                view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
                view.hideRoute(currentVisibleRoute.getRouteId());
                currentVisibleRoute = null;
                lastLegOnRoute = -1;
            }
            view.resetRouteDetails();
            List<StudentFilter> studentsWithLocation = new ArrayList<>();
            for (StudentFilter studentFilter : childFilters) {
                // UNDEFINED_GPS_VALUE marks a missing home coordinate, so such students get no marker.
                if (!studentFilter.isAllStudentItem() && studentFilter.getStudentData().getLng() != Constants.UNDEFINED_GPS_VALUE && studentFilter.getStudentData().getLat() != Constants.UNDEFINED_GPS_VALUE) {
                    studentsWithLocation.add(studentFilter);
                }
            }
            // Only students with both coordinates are grouped, so each marker has a place on the
            // map.
            view.showSelectedChildInfo(RouteAnalizerHelper.groupStudent(studentsWithLocation));
            SchoolsRepository schoolsRepository = new SchoolsRepository();
            List<SchoolModel> schoolModel = schoolsRepository.query(null);
            if (schoolModel != null && schoolModel.size() > 0) {
                for (SchoolModel school : schoolModel) {
                    if (school != null && school.getId() > 0) {
                        showSchool(school);
                    }
                }
            }
            // The bounds are taken over all loaded students; visibleChildrenBounce skips the ones
            // without coordinates and returns null when none have them.
            Pair<LatLng, LatLng> bouncePair = visibleChildrenBounce(students);
            if (bouncePair != null) {
                view.zoomToBounce(bouncePair.first, bouncePair.second);
            }

        } else {
            // A route id of 0 means the student has no route, so the parent is told why no route
            // appears.
            if (currentChildFilter.getStudentData() != null && currentChildFilter.getStudentData().getRouteId() == 0) {
                view.showInfoDialog("", view.getContext().getString(R.string.student_not_linked_to_route, currentChildFilter.getStudentData().getName()));
            }
            if (currentVisibleRoute != null) {
                view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
                view.hideRoute(currentVisibleRoute.getRouteId());
                currentVisibleRoute = null;
                lastLegOnRoute = -1;
            }
            view.resetRouteDetails();
            view.hideSelectedChildInfo();

            ChildModel selectedChild = filter.getStudentData();
            int routeId = selectedChild.getRouteId();
            RouteRepository repository = new RouteRepository();
            RouteEntity route = repository.querySingle(new RouteByIdSpecification(routeId));
            if (route.getRouteId() != RouteEntity.ROUTE_UNDEFINED_ID) {
                APIGoogleRouteModel googleRouteModel = route.routeModelFromJson();
                // The route is rebuilt from its stored JSON and status before it is drawn from leg
                // 0 with all its stop points.
                currentVisibleRoute = new RouteModelMapper().routeFromApiModel(route.getRouteId(), googleRouteModel, route.getStatus());
                // A route whose JSON yields no model maps to the undefined route, with no legs.
                if (currentVisibleRoute.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID) {
                    drawStaticRoutePart(0, currentVisibleRoute);
                    updateBusStopPoints(0, currentVisibleRoute);
                }
                // The bus position is requested only for a started route. It arrives back through
                // RxBus, not inside this call.
                if (currentVisibleRoute.isRouteStarted()) {
                    showBusLocationOnMap(route.getBusId());
                }
            }
            SchoolsRepository schoolsRepository = new SchoolsRepository();
            SchoolModel schoolModel = schoolsRepository.querySingle(new SchoolByidSqlSpecification(selectedChild.getSchoolId()));
            if (schoolModel != null) {
                showSchool(schoolModel);
            }

            // The selected child is passed as a single group of one, the same shape
            // RouteAnalizerHelper.groupStudent gives for all students.
            if (selectedChild.getLng() != Constants.UNDEFINED_GPS_VALUE && selectedChild.getLat() != Constants.UNDEFINED_GPS_VALUE) {
                ArrayList<ArrayList<ChildModel>> arrayLists = new ArrayList<>();
                ArrayList<ChildModel> childModels = new ArrayList<>();
                childModels.add(selectedChild);
                arrayLists.add(childModels);
                view.showSelectedChildInfo(arrayLists);
            }

        }
    }

    private void showSchool(SchoolModel schoolModel) {
        view.showDestination(schoolModel);
    }

    /**
     * Stop points are the end positions of each remaining leg, numbered from 1 by leg index.
     * Example: legNumber 2 on a 4-leg route gives stops 3 and 4 at the ends of legs 2 and 3. Legs
     * ending at the same coordinate share one map key, so the higher-numbered stop replaces the
     * lower.
     */
    private void updateBusStopPoints(int legNumber, RouteModel routeModel) {
        view.clearStopPoints();
        if (busStopPointsMap == null) {
            busStopPointsMap = new HashMap<>();
        } else {
            busStopPointsMap.clear();
        }
        if (routeModel != null && routeModel.getRouteLegs() != null && !routeModel.getRouteLegs().isEmpty()) {
            for (int i = legNumber; i < routeModel.getRouteLegs().size(); i++) {
                RouteModel.RouteLeg routeLeg = routeModel.getRouteLegs().get(i);
                LatLng latLng = new LatLng(routeLeg.getEnd().getLatitude(), routeLeg.getEnd().getLongitude());
                busStopPointsMap.put(latLng, new StopPointMapModel(null, null, i + 1));
            }
        }
        // The route id is read outside the null check, so callers pass a non-null route.
        view.showStopPointForParents(routeModel.getRouteId(), busStopPointsMap, Constants.COLORS_OF_ROUTES[0]);
    }


    @Override
    public void onDestroy() {
        // Unsubscribing stops the RxBus handlers from calling the view after it is gone.
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }

    }

    /**
     * The marker tag is read as a bus id. A tap on a known bus's info window replaces the visible
     * route with that bus's route, draws it from leg 0, shows the bus if the route has started,
     * and marks the bus's school.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() != null) {
            int busId = (int) marker.getTag();
            if (busId != BusModel.BUS_UNDEFINED_ID) {
                BusRepository busRepository = new BusRepository();
                BusModel busModel = busRepository.querySingle(new BusByidSqlSpecification(busId));

                if (busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID) {
                    RouteRepository routeRepository = new RouteRepository();
                    RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(busModel.getRouteId()));
                    if (currentVisibleRoute != null) {
                        view.hideRoute(currentVisibleRoute.getRouteId());
                        view.hideDynamicRoutePart(currentVisibleRoute.getRouteId());
                        currentVisibleRoute = null;
                        lastLegOnRoute = -1;
                    }
                    view.resetRouteDetails();
                    // The previous route is already hidden, so a new model can be assigned without
                    // leaving stale polylines.
                    currentVisibleRoute = new RouteModelMapper().routeFromApiModel(routeEntity.getRouteId(), routeEntity.routeModelFromJson(), routeEntity.getStatus());
                    // A route whose JSON yields no model maps to the undefined route, which has no
                    // legs to draw.
                    if (currentVisibleRoute.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID) {
                        drawStaticRoutePart(0, currentVisibleRoute);
                        updateBusStopPoints(0, currentVisibleRoute);
                    }
                    if (currentVisibleRoute != null && currentVisibleRoute.isRouteStarted()) {
                        showBusLocationOnMap(busModel.getId());
                    }
                    SchoolsRepository schoolsRepository = new SchoolsRepository();
                    SchoolModel schoolModel = schoolsRepository.querySingle(new SchoolByidSqlSpecification(busModel.getSchoolId()));
                    if (schoolModel != null) {
                        showSchool(schoolModel);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // String.valueOf turns a null tag into "null", so untagged markers still open their info
        // window. Stop point markers never do.
        if (!"parent_stop_point_marker_tag".equals(String.valueOf(marker.getTag()))) {
            marker.showInfoWindow();
        }
        // Returning true consumes the click, so the map does not run its default camera move and
        // info window handling.
        return true;
    }

    /**
     * Returns the south-west and north-east corners covering every student with both coordinates,
     * or null when there is none. Latitude and longitude are bounded separately. Example: students
     * at (1, 2) and (3, 0) give corners (1, 0) and (3, 2).
     */
    private Pair<LatLng, LatLng> visibleChildrenBounce(List<ChildModel> students) {
        Pair<LatLng, LatLng> leftRightBouncePair = null;
        if (students != null) {
            // UNDEFINED_GPS_VALUE marks a missing coordinate
            double minLat = Constants.UNDEFINED_GPS_VALUE;
            double minLng = Constants.UNDEFINED_GPS_VALUE;
            double maxLat = Constants.UNDEFINED_GPS_VALUE;
            double maxLng = Constants.UNDEFINED_GPS_VALUE;
            for (int i = 0; i < students.size(); i++) {
                ChildModel childModel = students.get(i);
                if (childModel.getLat() != Constants.UNDEFINED_GPS_VALUE && childModel.getLng() != Constants.UNDEFINED_GPS_VALUE) {
                    // The == UNDEFINED_GPS_VALUE test lets the first real value replace the unset
                    // marker, because no real latitude can be below -200.
                    if (childModel.getLat() < minLat || minLat == Constants.UNDEFINED_GPS_VALUE) {
                        minLat = childModel.getLat();
                    }
                    if (childModel.getLat() > maxLat || maxLat == Constants.UNDEFINED_GPS_VALUE) {
                        maxLat = childModel.getLat();
                    }

                    if (childModel.getLng() < minLng || minLng == Constants.UNDEFINED_GPS_VALUE) {
                        minLng = childModel.getLng();
                    }
                    if (childModel.getLng() > maxLng || maxLng == Constants.UNDEFINED_GPS_VALUE) {
                        maxLng = childModel.getLng();
                    }
                }
            }
            // All four bounds are set together by the first located student, so this check only
            // fails when no student had both coordinates.
            if (minLat != Constants.UNDEFINED_GPS_VALUE && maxLat != Constants.UNDEFINED_GPS_VALUE && minLng != Constants.UNDEFINED_GPS_VALUE && maxLng != Constants.UNDEFINED_GPS_VALUE) {
                LatLng leftBottom = new LatLng(minLat, minLng);
                LatLng rightTop = new LatLng(maxLat, maxLng);
                leftRightBouncePair = new Pair<>(leftBottom, rightTop);
            }
        }
        return leftRightBouncePair;
    }


}
