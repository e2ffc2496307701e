/*
 * Runs a bound, sticky Android service that scans for beacons while clients need it and posts the
 * results to the API. Clients are counted through binds, unbinds and two RxBus event types.
 * Scanning starts when that count rises while idle and stops when it drops to zero, and a third
 * event type stops it outright. A scan first requests fine location permission, then merges
 * batches of results, pushes each merged list to bound clients through the binder and uploads it
 * as JSON. On creation the service also starts scanning if the driver's stored route is already
 * started.
 */
package com.dralaza.ourschoolbus.services.beacons;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.beacons.BeaconWrapper;
import com.dralaza.ourschoolbus.beacons.SchoolBusBeaconManager;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.network.ApiConstants;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.utils.BluetoothReceiver;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.EService;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This service is responsible for the beacons scanning with a help of a beacon manager
 */
@EService
public class ScanBeaconService extends Service {

  private static final String TAG = ScanBeaconService.class.getSimpleName();

  /**
   * Number of scan batches merged into beaconsSet before the merged set is published and uploaded.
   */
  private static final int RETRY_COUNT_NUMBER = 3;
  /**
   * Counts the batches merged since the last upload, from 0 up to RETRY_COUNT_NUMBER, then goes
   * back to 0.
   */
  private int countEntries = 0;

  private SchoolBusBeaconManager beaconManager;

  private BluetoothReceiver bluetoothReceiver;
  private BeaconServiceBinder binder;

  private Subscription rxBusSubscription;
  private HashMap<Integer, EventListener> eventListener;

  private BluetoothAdapter adapter;
  private boolean stateBluetooth;

  /**
   * Set as soon as a start is requested, before the permission answer, so further binds or start
   * events do not request again.
   */
  private boolean isScanning;
  /**
   * A HashSet, so a beacon reported in several batches is kept once, according to BeaconWrapper's
   * equals and hashCode.
   */
  private Set<BeaconWrapper> beaconsSet;
  private DataManager dataManager;
  /**
   * Raised by bind, rebind and bus event 26, and lowered by unbind and bus event 27.
   */
  private int countConnections = 0;

  @Nullable @Override
  public IBinder onBind(Intent intent) {
    Log.i(TAG, "onBind: " + countConnections);
    countConnections++;
    // Only a client arriving while idle starts a scan; the others share the running one.
    if (!isScanning) {
      startScanning();
    }
    return binder;
  }

  @Override
  public void onRebind(Intent intent) {
    Log.i(TAG, "onRebind: ");
    countConnections++;
    if (!isScanning) {
      startScanning();
    }
    super.onRebind(intent);
  }

  @Override public boolean onUnbind(Intent intent) {
    Log.i(TAG, "onUnbind: " + countConnections);
    countConnections--;
    // Stops only when the count is exactly zero, while the bus handler below also stops on a
    // negative count.
    if (countConnections == 0) {
      stopScanning();
    }
    // Returning true makes the system call onRebind instead of onBind when a client binds again,
    // which is why onRebind also counts clients.
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The binder and DataManager must exist before checkRouteStatus can start a scan, because the
    // scan uses both.
    binder = new BeaconServiceBinder();
    dataManager = new DataManager(this);

    setupBluetooth();
    registerBluetoothReceiver();

    // handlers keyed by RxBus event type
    eventListener = new HashMap<>();
    // These handlers change the same count that binds use, so bus clients and bound clients share
    // one start and stop decision.
    eventListener.put(26, event -> {
      countConnections++;
      if (!isScanning) {
        startScanning();
      }
    });

    eventListener.put(27, event -> {
      countConnections--;
      Log.w(TAG, "onCreate: ----------- countConnections = " + countConnections);
      if (countConnections <= 0) {
        stopScanning();
      }
    });

    // Stops without changing the count, so the next bind or start event restarts scanning whatever
    // the count is.
    eventListener.put(8, event -> {
      stopScanning();
    });

    subscribeOnBusLocationEvent();
    checkRouteStatus();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "onStartCommand: ");
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  /**
   * This method is used to setup bluetooth and the beacon manager, enabling the adapter if needed
   */
  public void setupBluetooth() {
    // Recreated on every call, so batches collected before a restart are dropped.
    beaconsSet = new HashSet<>();
    beaconManager = new SchoolBusBeaconManager(getApplicationContext());

    adapter = BluetoothAdapter.getDefaultAdapter();
    stateBluetooth = adapter.isEnabled();
    // Turns Bluetooth on if it is off; stateBluetooth keeps the state found before that.
    if (!stateBluetooth) {
      adapter.enable();
    }
  }

  /**
   * This method is used to register bluetooth receiver for catch bluetooth changes
   */
  public void registerBluetoothReceiver() {
    bluetoothReceiver = new BluetoothReceiver();
    IntentFilter bluetoothReceiverFilter = new IntentFilter();
    bluetoothReceiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    bluetoothReceiverFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    registerReceiver(bluetoothReceiver, bluetoothReceiverFilter);
  }

  /**
   * This method is used to deregister bluetooth receiver
   */
  public void unregisterBluetoothReceiver() {
    if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
  }

  /**
   * This method is used to start scanning for beacons
   */
  public void startScanning() {
    isScanning = true;
    RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
        .subscribe(isGranted -> {
          if (isGranted) {
            // Runs setup again, which replaces both the manager and the batch set, so stopScanning
            // resets the manager that is actually scanning.
            setupBluetooth();
            beaconManager
                .startScan()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beacons -> {
                  // With RETRY_COUNT_NUMBER at 3, batches one to three are merged, taking
                  // countEntries to 3. The fourth batch sends the merged set and resets the
                  // counter, and is not added itself.
                  if (countEntries < RETRY_COUNT_NUMBER) {
                    beaconsSet.addAll(beacons);
                    countEntries++;
                  } else {
                    // Clients receive a copy, so clearing beaconsSet below does not empty the list
                    // they hold.
                    binder.setBeaconsList(new ArrayList<>(beaconsSet));

                    String json = new Gson().toJson(beaconsSet);
                    API.getInstance()
                        .setStudentsInBus(dataManager.getAuthToken(), json)
                        .subscribe(response -> {
                          // A null response or an unauthorized status stops scanning. OK is only
                          // logged, and any other status is ignored.
                          if (response != null && response.code() != ApiConstants.ApiStatuses.STATUS_UNAUTHORIZED) {
                            if (response.code() == ApiConstants.ApiStatuses.STATUS_OK) {
                              Log.i(TAG, "startScanning: ------> Data send successfully");
                            }
                          } else {
                            stopScanning();
                            Log.i(TAG, "stopScanning: ------> Data send failure");
                          }
                        }, Throwable::printStackTrace);
                    Log.wtf(TAG, "SIZE: ----------------------> " + beaconsSet.size());
                    // Reset after every upload attempt, whatever its result, so the next three
                    // batches build a new set.
                    countEntries = 0;
                    beaconsSet.clear();
                  }
                }, Throwable::printStackTrace);
          } else {
            // Not scanning, so a later bind or start event asks again.
            isScanning = false;
            PermissionsDialogActivity_.intent(this)
                .extra("message", getString(R.string.permission_text))
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
          }
        });
  }

  /**
   * This method is used to stop scanning for beacons
   */
  public void stopScanning() {
    // Cleared so that the next bind, rebind or start event begins a new scan.
    isScanning = false;
    beaconManager.resetData();
  }

  //RxBus event
  private void subscribeOnBusLocationEvent() {
    // Each bus event goes to EventListener.dispatch together with the handler map; the
    // subscription is kept so onDestroy can end it.
    rxBusSubscription = RxBus.instanceOf().getEvents()
        .subscribe(event -> EventListener.dispatch(eventListener, event), Throwable::printStackTrace);
  }

  private void checkRouteStatus() {
    int driverRouteId = dataManager.getDriverSelectedRoute();
    RouteModel routeModel = null;
    RouteRepository routeRepository = new RouteRepository();
    RouteEntity routeEntity =
        routeRepository.querySingle(new RouteByIdSpecification(driverRouteId));
    // If there is no stored entity, or its route id is zero or less, no model is built, so
    // scanning is not started here.
    if (routeEntity != null && routeEntity.getRouteId() > 0) {
      APIGoogleRouteModel googleRouteModel = routeEntity.routeModelFromJson();
      RouteModelMapper mapper = new RouteModelMapper();
      routeModel = mapper.routeFromApiModel(routeEntity.getRouteId(),
          googleRouteModel, routeEntity.getStatus());
    }

    Log.w(TAG, "checkRouteIsStarted: " + (routeModel != null && routeModel.isRouteStarted()));
    // Scanning starts at creation only when the mapped route reports started; otherwise it waits
    // for a bind or a bus event.
    if (routeModel != null && routeModel.isRouteStarted()) {
      startScanning();
    }
  }

  @Override public void onDestroy() {
    Log.i(TAG, "onDestroy: " + countConnections);
    // Releases the receiver and the bus subscription that onCreate set up.
    unregisterBluetoothReceiver();
    if (rxBusSubscription != null) rxBusSubscription.unsubscribe();
    super.onDestroy();
  }
}
