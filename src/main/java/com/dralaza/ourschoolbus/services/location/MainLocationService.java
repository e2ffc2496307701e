/*
 * Keeps school-bus location tracking running in the background by wiring a tracker socket, an
 * RxBus event stream, connectivity and GPS broadcasts and the device location provider together.
 * onCreate opens the socket, fills a table from event type to handler, prepares the
 * LocationAnalyzer, subscribes to RxBus and starts tracker mode when the driver's stored route is
 * already started. Bus events reach the handlers through that table and mostly end in the
 * analyzer. Device fixes are either uploaded to Traccar in tracker mode or posted back as
 * bus-location events in offline mode; both modes share one SmartLocation instance. After the
 * socket authenticates, location history is requested for the driver's route or for every started
 * route.
 */
package com.dralaza.ourschoolbus.services.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.f2prateek.rx.receivers.RxBroadcastReceiver;
import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationForBusSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.domain.helper.LocationAnalyzer;
import com.dralaza.ourschoolbus.domain.interactor.bus.BusHistoryUseCase;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusHistoryEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.ConnectionChangedEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.rxbus.events.OfflineModeEvent;
import com.dralaza.ourschoolbus.rxbus.events.RequestLocationsEvent;
import com.dralaza.ourschoolbus.rxbus.events.RouteStatusChangedEvent;
import com.dralaza.ourschoolbus.sockets.Location;
import com.dralaza.ourschoolbus.sockets.SocketManager;
import com.dralaza.ourschoolbus.sockets.models.LocationHistory;
import com.dralaza.ourschoolbus.sockets.models.request.HistoryTimeModel;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.EService;

import rx.Subscriber;
import rx.Subscription;

@EService
public class MainLocationService extends Service implements SocketManager.TrackerSocketListener {

    private final static String TAG = MainLocationService.class.getSimpleName();

    /**
     * Built in onCreate after the handler table but before the RxBus subscription, so handlers for
     * types 13, 17 and 2 never see it null.
     */
    private LocationAnalyzer locationAnalyzer;
    private Subscription connectionSubcription;
    /**
     * Holds the providers-changed broadcast subscription made in trackerMode, not a location
     * stream.
     */
    private Subscription gpsSubcription;
    /**
     * Shared by tracker mode and offline mode. Whichever mode calls config().start() last decides
     * how fixes are handled; finishTrackerMode nulls it, and both modes rebuild it on demand.
     */
    private SmartLocation smartLocation;
    private Subscription rxBusSubscription;
    private Subscription locationSubcription;

    private SocketManager socketManager;
    private DataManager dataManager;

    /**
     * Maps an RxBus event type to its handler; EventListener.dispatch looks up each incoming event
     * here.
     */
    private HashMap<Integer, EventListener> eventListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.w(TAG, "onCreate: ");
        // for tracker
        smartLocation = new SmartLocation.Builder(this).logging(true).build();

        socketManager = new SocketManager(this, this);
        socketManager.socketConnect();
        dataManager = new DataManager(this);

        // event type -> handler
        eventListener = new HashMap<>();
        // Type 13 carries one bus fix; offlineMode also posts this type, so offline fixes loop
        // back here through RxBus.
        eventListener.put(13, event -> busLocation(event));
        eventListener.put(14, event -> busHistory(event));
        eventListener.put(15, event -> routeStatusChanged(event));
        eventListener.put(16, event -> offlineMode(event));
        eventListener.put(22, event -> handleRequestHistoryEvent(event));
        // Types 7 and 9 only drop, or drop and reopen, the socket; reconnecting triggers a new
        // authentication and so a fresh history request in onAuthSuccessfully.
        eventListener.put(7, event -> socketManager.socketDisconnect());
        eventListener.put(25, event -> finishTrackerMode());
        eventListener.put(23, event -> trackerMode());
        eventListener.put(9, event -> {
            socketManager.socketDisconnect();
            socketManager.socketConnect();
        });
        eventListener.put(17,  event -> {
            locationAnalyzer.reloadStudentsData();
        });
        // After a full sync (a route chosen in the app, say) the analyzer takes the stored routes again.
        eventListener.put(2, event -> locationAnalyzer.initialize());

        locationAnalyzer = new LocationAnalyzer(this);
        locationAnalyzer.initialize();

        // Subscribing last means every handler and the analyzer exist before the first event is
        // dispatched.
        subscribeOnBusLocationEvent();

        // Every connectivity broadcast is turned into a type 12 event with the current connected
        // flag, so other listeners need no receiver of their own.
        connectionSubcription = RxBroadcastReceiver
                .create(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .subscribe(intent -> {
                    boolean hasConnection = true;
                        NetworkInfo networkInfo = (NetworkInfo) intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        hasConnection = networkInfo.isConnected();
                    RxBus.instanceOf().post(
                            new BaseEvent<>(12,
                                    new ConnectionChangedEvent(hasConnection)));
                });

        // start send location
        checkRouteIsStarted();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy:");
        // Each subscription and the location provider are released before super.onDestroy so no
        // receiver or GPS callback outlives the service.
        if (connectionSubcription != null) connectionSubcription.unsubscribe();
        if (gpsSubcription != null)    gpsSubcription.unsubscribe();
        if (smartLocation != null)      smartLocation.location().stop();
        if (socketManager != null)      socketManager.socketDisconnect();
        if (locationAnalyzer != null)       locationAnalyzer.reset();
        unsubscribeBuslocationEvent();
        super.onDestroy();
    }

    /**
     * Reads the driver's selected route id, loads that route from the local database, and rebuilds
     * a RouteModel from its stored Google route JSON and status. Tracker mode starts only when
     * that model reports the route as started; a missing route or a route id of 0 or less leaves
     * tracking off.
     */
    private void checkRouteIsStarted() {
        int driverRouteId = dataManager.getDriverSelectedRoute();
        RouteModel routeModel = null;

        RouteRepository routeRepository = new RouteRepository();
        RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(driverRouteId));
        if (routeEntity != null && routeEntity.getRouteId() > 0) {
            APIGoogleRouteModel googleRouteModel = routeEntity.routeModelFromJson();
            routeModel = new RouteModelMapper().routeFromApiModel(routeEntity.getRouteId()
                    , googleRouteModel
                    , routeEntity.getStatus());
        }

        Log.w(TAG, "checkRouteIsStarted: " + (routeModel != null && routeModel.isRouteStarted()));
        if (routeModel != null && routeModel.isRouteStarted()) {
            trackerMode();
        }
    }

    private void trackerMode() {
        // The permission result arrives asynchronously; everything below runs only after the user
        // or system answers.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // Tracker mode needs the stored bus with tracker mode 1. Any other value,
                        // or no stored bus, ends here without starting updates or a permission
                        // dialog.
                        BusModel busModel = new BusRepository().querySingle(null);
                        if (busModel != null && busModel.getBusTrackerMode() == 1) {
                            // Replacing an earlier subscription keeps repeated calls from stacking
                            // providers-changed receivers.
                            if (gpsSubcription != null && !gpsSubcription.isUnsubscribed())
                                gpsSubcription.unsubscribe();

                            gpsSubcription = RxBroadcastReceiver
                                    .create(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
                                    .subscribe(intent -> {
                                        LocationManager locationManager =
                                                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        // On any provider change, type 24 is posted only when the
                                        // GPS provider is off; turning GPS on posts nothing.
                                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            RxBus.instanceOf().post(new BaseEvent<>(24));
                                        }
                                    });

                            if (smartLocation == null) {
                                smartLocation = new SmartLocation.Builder(this).logging(true).build();
                            }

                            // High accuracy with distance 5 and interval 3000. Each fix is sent to
                            // Traccar under the bus tracker id, and a type 31 event is posted
                            // whether or not the upload succeeds.
                            smartLocation.location().config(new LocationParams.Builder()
                                    .setAccuracy(LocationAccuracy.HIGH)
                                    .setDistance(5)
                                    .setInterval(3000)
                                    .build())
                                    .start(location -> {

                                        API.getInstance()
                                                .sentLocationToTraccar(busModel.getBusTrackerId()
                                                        , location.getTime()
                                                        , location.getLatitude()
                                                        , location.getLongitude()
                                                        , location.getSpeed()
                                                        , location.getBearing()
                                                        , location.getAltitude())
                                                .subscribe(objectResponse -> {
                                                    // Only a 200 response is logged; other codes pass
                                                    // silently, and network errors only print a stack
                                                    // trace.
                                                    if (HttpURLConnection.HTTP_OK == objectResponse.code())
                                                        System.out.println("GPS SEND!");
                                                }, throwable -> {
                                                    throwable.printStackTrace();
                                                });

                                        RxBus.instanceOf().post(new BaseEvent<>(31));
                                    });

                        }

                    } else {
                        // Starting an activity from a service context requires
                        // FLAG_ACTIVITY_NEW_TASK; the dialog explains why location access is
                        // needed.
                        PermissionsDialogActivity_.intent(this)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .extra("message", getString(R.string.permission_text))
                                .start();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    final void busLocation(BaseEvent<BusLocationEvent> event) {
        BusLocationEvent data = event.getData();
        // Events with no data or the undefined bus id are dropped before they reach the analyzer.
        if (data == null || data.getBusId() == BusModel.BUS_UNDEFINED_ID) return;

        //и вызываем из нашего сервиса метод анализа
        locationAnalyzer.prepareAndAnalyze(data.getBusId(), data.getRouteId(), data.getLatLng(),
                data.getTimeInMilliseconds(), data.isNeedStoreToDb());
    }

    final void busHistory(BaseEvent<BusHistoryEvent> event) {
        Log.i("TAG", "Bus history received");
        // The history from the socket is converted by BusHistoryUseCase. A type 3 event is posted
        // only when at least one location comes back; onError and onCompleted do nothing, so a
        // failed conversion posts nothing.
        if (event.getData().getHistory() != null) {
            LocationHistory history = event.getData().getHistory();
            BusHistoryUseCase useCase = new BusHistoryUseCase(history);
            useCase.execute(new Subscriber<List<BusLocationModel>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<BusLocationModel> items) {
                    if (items != null && !items.isEmpty()){
                        Log.i("TAG", "Send Location update event");
                        RxBus.instanceOf().post(new BaseEvent<>(3));
                    }
                }
            });
        }
    }

    final void handleRequestHistoryEvent(BaseEvent<RequestLocationsEvent> event) {
    }

    final void routeStatusChanged(BaseEvent<RouteStatusChangedEvent> event) {
        // A new DataManager reads the role. Parents reset notification state for the children on
        // the given route and bus; every other role resets the finish-location notification.
        if ("parent".equals(new DataManager(this).getUserRole())) {
            locationAnalyzer.resetNotifyStateForChildrenOnRoute((int) event.getData().getRouteId(),
                    (int) event.getData().getBusId());
        } else {
            locationAnalyzer.resetNotifyStateForFinishLocation();
        }

        RouteStatusChangedEvent data = event.getData();
        // When a route finishes, that bus's stored locations are deleted so a later start does not
        // show the old track.
        if (data != null
                && "finish".equals(data.getRouteStatus())) {
            BusLocationRepository repository = new BusLocationRepository();
            repository.remove(new LocationForBusSpecification((int) data.getBusId()));
        }
    }

    final void offlineMode(BaseEvent<OfflineModeEvent> event) {
        Log.e(TAG, "offlineMode: " + event.getData().isOffline());
        if (smartLocation == null) smartLocation = new SmartLocation.Builder(this).logging(true).build();
        // In offline mode device fixes stand in for socket updates: each is wrapped as a Location
        // for the driver's selected bus and route and posted as type 13 with the store flag true,
        // then type 31 is posted.
        if (event.getData().isOffline()) {
            if (dataManager == null)
                dataManager = new DataManager(this);
            smartLocation.location().config(new LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.HIGH)
                    .setDistance(5)
                    .setInterval(3000)
                    .build())
                    .start(location -> {

                        Location loca = new Location();
                        loca.setBusId(dataManager.getDriverSelectedBus());
                        loca.setRouteId(dataManager.getDriverSelectedRoute());
                        loca.setLat(location.getLatitude());
                        loca.setLng(location.getLongitude());
                        loca.setTime(location.getTime());

                        RxBus.instanceOf().post(new BaseEvent<>(13,
                                new BusLocationEvent(loca, true)));
                        RxBus.instanceOf().post(new BaseEvent<>(31));
                    });
        } else {
            // Leaving offline mode stops updates only when a bus is stored and it is not in
            // tracker mode 1; otherwise the tracker-mode uploads resume for a started route.
            if (new BusRepository().querySingle(null) != null
                    && new BusRepository().querySingle(null).getBusTrackerMode() != 1)
                smartLocation.location().stop();
            else checkRouteIsStarted();
        }
    }

    private void finishTrackerMode() {
        // Nulling the instance forces trackerMode or offlineMode to build a fresh SmartLocation
        // with its own config next time.
        if (smartLocation != null) {
            smartLocation.location().stop();
            smartLocation = null;
        }
    }

    @RxLogObservable
    private void subscribeOnBusLocationEvent() {
        // Every RxBus event is routed through the handler table; an error in the stream only
        // prints its trace.
        rxBusSubscription = RxBus.instanceOf().getEvents()
                .subscribe(baseEvent -> EventListener.dispatch(eventListener, baseEvent), throwable -> {
                    throwable.printStackTrace();
                });
    }

    private void unsubscribeBuslocationEvent() {
        if (rxBusSubscription != null) rxBusSubscription.unsubscribe();
    }

    /**
     * Runs after socket authentication for drivers. The requested window runs from the route's UTC
     * start time to now. For example, a route that started 30 minutes ago gives a window of
     * 1,800,000 ms.
     */
    private void requestDriverBusLocationHistory() {
        Log.i("TAG", "requestDriverBusLocationHistory MainLocationService method");
        // FlowManager's context is used here instead of the service, so the same stored
        // preferences are read.
        int driverRouteId = new DataManager(FlowManager.getContext()).getDriverSelectedRoute();

        RouteRepository routeRepository = new RouteRepository();
        RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(driverRouteId));
        if (routeEntity != null && "start".equals(routeEntity.getStatus())) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long toTime = calendar.getTimeInMillis();
            long fromTime = 0;

            String routeStartedDate = routeEntity.getStartedDate();
            // A null or empty start date sends no request; a date that fails to parse leaves
            // fromTime at 0 and the method returns below.
            if (routeStartedDate != null && !routeStartedDate.isEmpty()) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    fromTime = simpleDateFormat.parse(routeStartedDate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (fromTime <= 0) return;

                HistoryTimeModel reqModel = new HistoryTimeModel();
                reqModel.setStartTime(fromTime);
                reqModel.setEndTime(toTime);
                reqModel.setBusId(routeEntity.getBusId());

                List<HistoryTimeModel> busParamList = new ArrayList<>();
                busParamList.add(reqModel);
                socketManager.requestHistoryForPeriod(busParamList);
            }
        } else if (routeEntity != null && "finish".equals(routeEntity.getStatus())) {
            BusLocationRepository repository = new BusLocationRepository();
            repository.remove(new LocationForBusSpecification(routeEntity.getBusId()));
        }
    }

    /**
     * Builds one history request per stored route with status "start" and a parsable start date,
     * and sends them all in a single socket call. Every route with another status has its bus's
     * stored locations removed.
     */
    private void requestParentBusesHistory() {
        RouteRepository repository = new RouteRepository();
        List<RouteEntity> entityList = repository.query(null);

        List<HistoryTimeModel> busParamList = new ArrayList<>();
        for (RouteEntity routeEntity : entityList) {
            if ("start".equals(routeEntity.getStatus())) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                long toTime = calendar.getTimeInMillis();
                long fromTime = 0;
                String routeStartedDate = routeEntity.getStartedDate();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // An empty date string throws ParseException and a null date is skipped; either
                // way fromTime stays 0 and the route adds no request.
                if (routeStartedDate != null) {
                    try {
                        fromTime = simpleDateFormat.parse(routeStartedDate).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (fromTime > 0) {
                    HistoryTimeModel reqModel = new HistoryTimeModel();
                    reqModel.setStartTime(fromTime);
                    reqModel.setEndTime(toTime);
                    reqModel.setBusId(routeEntity.getBusId());

                    busParamList.add(reqModel);
                }
            } else {
                BusLocationRepository busLocationRepository = new BusLocationRepository();
                busLocationRepository.remove(new LocationForBusSpecification(routeEntity.getBusId()));
            }
        }
        // No socket call is made when no started route produced a valid window.
        if (!busParamList.isEmpty()) {
            socketManager.requestHistoryForPeriod(busParamList);
        }
    }

    @Override
    public void onAuthSuccessfully() {
        Log.i("TAG", "onAuthSuccessfully with Traccar");
            if ("driver".equals(new DataManager(this).getUserRole())) {
                requestDriverBusLocationHistory();
            } else {
                requestParentBusesHistory();
            }
    }
}
