/*
 * Keeps a Socket.IO connection to the tracker server, authenticates on each connect, and turns
 * incoming server events into RxBus events. socketConnect registers the handlers and then
 * connects, the connect handler sends the stored auth token, and the auth reply sets
 * socketAuthorized, which gates history requests. For a user whose role is driver, position
 * updates and route start messages arm a five-minute main-looper timer that runs this object. If
 * that timer fires, run switches the bus to tracker mode 1 and saves it. The handler, busModel and
 * socketAuthorized are shared by the socket listeners and run.
 */
package com.dralaza.ourschoolbus.sockets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusHistoryEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.RouteStatusChangedEvent;
import com.dralaza.ourschoolbus.sockets.models.BasePacketModel;
import com.dralaza.ourschoolbus.sockets.models.LocationHistory;
import com.dralaza.ourschoolbus.sockets.models.RouteStatus;
import com.dralaza.ourschoolbus.sockets.models.request.HistoryTimeModel;

import io.nlopez.smartlocation.SmartLocation;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SocketManager implements Runnable{
    private static final String TAG = SocketManager.class.getSimpleName();

    private static final String LOCATION_STATISTICS_FOR_PERIOD = "historyByDeltaTime";
    private static final String AUTH_EVENT = "auth";
    private static final String ROUTE_STATUS_CHANGE_EVENT = "updateBus";
    private static final String UPDATE_POSITION_EVENT = "updatePosition";
    /**
     * Delay in milliseconds before run fires: 300000 ms is 5 minutes.
     */
    private static final int START_TRACKER_MODE_DELAY = 300_000; //5 minutes

    /**
     * Stays null if the address cannot be parsed, and every method that uses it checks for null
     * first.
     */
    private Socket socket;
    private TrackerSocketListener listener;

    private Context context;
    private DataManager dataManager;
    /**
     * Set from each auth reply and cleared on disconnect, so a reconnect authenticates again.
     */
    private boolean socketAuthorized;

    /**
     * Created lazily on the main looper and only ever holds this object as its pending Runnable;
     * set to null when a route finishes.
     */
    private Handler handler;

    /**
     * These run before the constructor body, which works because the returned lambdas read
     * dataManager and context only when an event arrives.
     */
    private Emitter.Listener authListener = authSocketListener();
    private Emitter.Listener locationListener = updatePositionListener();
    private Emitter.Listener routeStatusChangeListener = routeStatusChangeListener();
    /**
     * Loaded from BusRepository on first need and then reused; tracker mode changes are made on
     * this instance before it is saved.
     */
    private BusModel busModel;

    /**
     * Inside the returned lambda, this is the SocketManager, so the posted and removed callbacks
     * are this object's run.
     */
    private Emitter.Listener routeStatusChangeListener() {
        Log.e(TAG, "routeStatusChangeListener: ***********************" );
        return args -> {
            if (args != null && args.length > 0) {
                Log.i("TAG", "Socket route status change " + Arrays.toString(args));
                Gson gson = new Gson();
                RouteStatus routeStatusObj = gson.fromJson(String.valueOf(args[0]), RouteStatus.class);
                Log.e("TAG", "routeStatusObj" + (routeStatusObj != null ? routeStatusObj.getRouteStatus() : null) + "@@@@@@@@@@@@@@@@@@@@");
                if (routeStatusObj != null) {

                    // Finish cancels any pending run and drops the handler, so a later start
                    // builds a new one.
                    if ("finish".equals(routeStatusObj.getRouteStatus()) && handler!=null) {
                        handler.removeCallbacks(this);
                        handler = null;
                    }else if ("start".equals(routeStatusObj.getRouteStatus())) {

                        // Removing earlier callbacks keeps at most one run pending, and restarts
                        // the five-minute wait.
                        if (handler == null) {
                            handler = new Handler(Looper.getMainLooper());
                        } else {
                            handler.removeCallbacks(this);
                        }

                        if(busModel==null)
                            busModel = new BusRepository().querySingle(null);

                        // Mode 0 schedules run after 300000 ms; mode 1, or no bus stored at all,
                        // calls run at once on the socket event thread.
                        if(busModel!=null && busModel.getBusTrackerMode()!=1) {
                            handler.postDelayed(this, START_TRACKER_MODE_DELAY);
                            Log.e("TAG", "TRACKER MODE = OFF");
                        } else {
                            Log.e("TAG", "TRACKER MODE = ON");
                            this.run();
                        }

                    }

                    // Posted for every parsed status, including finish and any status other than
                    // start.
                    RxBus.instanceOf().post(new BaseEvent<>(15, new RouteStatusChangedEvent(routeStatusObj.getRouteId().longValue(), routeStatusObj.getBusId().longValue(), routeStatusObj.getRouteStatus())));
                }
            }
        };
    }

    /**
     * Answer to requestHistoryForPeriod; event 14 is posted only when the reply reports success
     * and carries bus locations.
     */
    private Emitter.Listener periodStatisticsListener = args -> {
        if (args != null && args.length > 0) {
            Gson gson = new Gson();
            LocationHistory historyObj = gson.fromJson(String.valueOf(args[0]), LocationHistory.class);
            if (historyObj.isSuccess() && historyObj.getBusLocations() != null) {
                RxBus.instanceOf().post(new BaseEvent<>(14, new BusHistoryEvent(historyObj)));
            }
            Log.i("TAG", historyObj.toString());
        }
    };

    /**
     * Called once per successful auth reply, after the driver route check.
     */
    public interface TrackerSocketListener {
        void onAuthSuccessfully();
    }

    public SocketManager(Context context, TrackerSocketListener listener) {
        try {
            Log.i("TAG", "Socket connect " + " http://tracker-host.example:9092");
            // The server address comes from a system property, with a default when the property is
            // unset.
            socket =  IO.socket(System.getProperty("ourschoolbus.socket_address", "http://tracker-host.example:9092"));
        } catch (URISyntaxException e) {
            Log.i("TAG", "Socket error " + e.toString());
        }
        this.context = context;
        this.listener = listener;
        dataManager = new DataManager(context);
    }

    /**
     * An anonymous class is used here, so getClass inside it names that class, not SocketManager.
     */
    private Emitter.Listener authSocketListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args != null && args.length > 0) {
                    Log.i("TAG", "Socket auth = " + args[0]);
                    Gson gson = new Gson();
                    BasePacketModel auth = gson.fromJson(String.valueOf(args[0]), BasePacketModel.class);
                    socketAuthorized = auth.getSuccess();
                    if (!socketAuthorized) {
                        String error = auth.getError();
                        Log.i(getClass().getSimpleName(), "auth " + error);
                    } else {
                        // For drivers, a route that is already started arms the tracker timer as
                        // soon as auth succeeds.
                        if("driver".equals(dataManager.getUserRole())) {
                            checkRouteIsStarted();
                        }
                        listener.onAuthSuccessfully();
                    }
                }
            }
        };
    }

    /**
     * Each update is forwarded for every role; the tracker timer logic runs only for drivers.
     */
    private Emitter.Listener updatePositionListener() {
        return args -> {
            if (args != null && args.length > 0) {
                Gson gson = new Gson();
                Location location = gson.fromJson(args[0].toString(), Location.class);

                if("driver".equals(dataManager.getUserRole())) {

                    if(busModel==null)
                        busModel = new BusRepository().querySingle(null);
                    Log.i("TAG", "Socket location " + Arrays.toString(args));

                    // Each driver position update while mode is not 1 cancels and reposts the
                    // timer, so run fires only after 5 minutes without updates.
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    } else {
                        handler.removeCallbacks(this);
                    }
                    if(busModel!=null && busModel.getBusTrackerMode()!=1) {
                        Log.e("TAG", "TRACKER MODE2 = OFF");
                        handler.postDelayed(this, START_TRACKER_MODE_DELAY);
                    }

                    // A hardware tracker update while mode is 1 turns tracker mode back to 0,
                    // saves it and posts event 25; the pending run was already removed above and
                    // is not reposted.
                    if(location!=null && location.isHwTracker && busModel!=null && busModel.getBusTrackerMode()==1) {
                        busModel.setBusTrackerMode(0);
                        new BusRepository().add(busModel);

                        Log.e(TAG, "newListener: ----- finish trackmode");
                                RxBus.instanceOf().post(new BaseEvent<>(25));
                    }
                }

                if (location != null) {
                    // The location's time is replaced with the moment of receipt, in epoch
                    // milliseconds.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    long currentMilliseconds = calendar.getTimeInMillis();
                    location.setTime(currentMilliseconds);
                    RxBus.instanceOf().post(new BaseEvent<>(13, new BusLocationEvent(location,  true)));
                }

            }
        };
    }

    /**
     * Runs from the handler on the main thread, or directly from the route status listener.
     */
    @Override
    public void run() {
        Log.e(TAG, "run: ----- this");
        if(busModel==null)
            busModel = new BusRepository().querySingle(null);
        // If no bus is stored, nothing happens.
        if(busModel!=null) {
            if(busModel.getBusTrackerMode()!=1)
            {
                busModel.setBusTrackerMode(1);
                // The bus is saved only when the mode actually changes; events 24 and 23 are
                // posted on every run.
                new BusRepository().add(busModel);
            }
            if(!SmartLocation.with(context).location().state().locationServicesEnabled())
                RxBus.instanceOf().post(new BaseEvent<>(24));
            RxBus.instanceOf().post(new BaseEvent<>(23));
        }
    }

    /**
     * Reads the driver's selected route from local storage and maps it to a RouteModel to learn
     * whether it is started.
     */
    private void checkRouteIsStarted() {
        int driverRouteId = dataManager.getDriverSelectedRoute();
        RouteModel routeModel = null;
            RouteRepository routeRepository = new RouteRepository();
            RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(driverRouteId));
            // A missing route, or a route id of 0 or less, leaves routeModel null, so no timer is
            // armed.
            if(routeEntity!=null && routeEntity.getRouteId()>0) {
                APIGoogleRouteModel googleRouteModel = routeEntity.routeModelFromJson();
                routeModel = new RouteModelMapper().routeFromApiModel(routeEntity.getRouteId(), googleRouteModel, routeEntity.getStatus());
            }
        Log.w(TAG, "checkRouteIsStarted: "+(routeModel!=null && routeModel.isRouteStarted()));

        if(routeModel!=null && routeModel.isRouteStarted()) {

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                handler.removeCallbacks(this);
            }
            handler.postDelayed(this, START_TRACKER_MODE_DELAY);
        }
    }

    /**
     * Handlers are registered before connect so the first connect event is not missed.
     */
    public void socketConnect() {
        if(socket != null) {
            subscribeOnSocketEvents();
            socket.connect();
        }
    }

    /**
     * off removes every handler, so the next socketConnect can register them again without
     * duplicates.
     */
    public void socketDisconnect() {
        Log.e(TAG, "socketDisconnect: |||||||||||||||||||||||" );
        if(socket != null) {
            socket.disconnect();
            socket.off();
        }
    }

    private void subscribeOnSocketEvents() {
        if(socket != null) {
            // Every connect, including reconnects, triggers authorize.
            socket.on(Socket.EVENT_CONNECT, args -> { authorize(context); Log.i("TAG", "Socket connect "+ ""); });
            socket.on(Socket.EVENT_DISCONNECT, args -> { socketAuthorized = false; Log.i("TAG", "Socket disconnect "+ ""); });
            socket.on(Socket.EVENT_ERROR, args -> Log.i("TAG", "Socket error "+ Arrays.toString(args)));
            socket.on(AUTH_EVENT, authListener);
            socket.on(UPDATE_POSITION_EVENT, locationListener);
            socket.on(ROUTE_STATUS_CHANGE_EVENT, routeStatusChangeListener);
            socket.on(LOCATION_STATISTICS_FOR_PERIOD, periodStatisticsListener);
        }
    }

    private void authorize(Context context) {
        // Skips sending when already authorized, so extra connect events do not send the token
        // again.
        if(socket != null && !this.socketAuthorized) {
            // Reads the token through a new DataManager built from the passed context, not the
            // field.
            DataManager dataManager = new DataManager(context);
            String authToken = dataManager.getAuthToken();
            socket.emit(AUTH_EVENT, authToken);
        }
    }

    /**
     * Silently does nothing before auth succeeds; the list is sent as one JSON array string, and
     * the answer arrives through periodStatisticsListener.
     */
    public void requestHistoryForPeriod(List<HistoryTimeModel> historyTimeModelList) {
        if(socket != null && socketAuthorized) {
            Gson gson = new Gson();
            String reqString = gson.toJson(historyTimeModelList);
            socket.emit(LOCATION_STATISTICS_FOR_PERIOD, reqString);
        }
    }


}
