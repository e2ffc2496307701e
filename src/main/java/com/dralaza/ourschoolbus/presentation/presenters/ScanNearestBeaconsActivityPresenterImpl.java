/*
 * Collects nearby beacons over several scan emissions and then hands the merged list to the view.
 * startScanning first requests location permission. It then calls setupBluetooth, which creates a
 * fresh set and manager, registers a receiver for adapter state changes, records whether Bluetooth
 * was on and switches it on if needed. Emissions fill the shared set until the retry limit is
 * reached. The result is then delivered, and the receiver, Bluetooth state, counter and set are
 * restored. init must run first, because every method goes through the view.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Log;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.beacons.BeaconWrapper;
import com.dralaza.ourschoolbus.beacons.SchoolBusBeaconManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IScanNearestBeaconsActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IScanNearestBeaconsActivity;
import com.dralaza.ourschoolbus.utils.BluetoothReceiver;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanNearestBeaconsActivityPresenterImpl implements IScanNearestBeaconsActivityPresenter {

    private static final String TAG = "ScanNearestBeaconsActivityPresenterImpl";

    private Subscription subscription;
    private IScanNearestBeaconsActivity view;
    /**
     * Being a HashSet, it merges entries that BeaconWrapper's equals and hashCode treat as the
     * same.
     */
    private Set<BeaconWrapper> beaconsSet;
    private BluetoothAdapter adapter;
    private BluetoothReceiver bluetoothReceiver;
    private ServiceConnection serviceConnection;
    private boolean stateBluetooth;

    private SchoolBusBeaconManager beaconManager;
    private int countEntries = 0;
    private static final int RETRY_COUNT_NUMBER = 3;

    @Override
    public void init(IScanNearestBeaconsActivity view) {
        this.view = view;
        beaconsSet = new HashSet<>();
    }

    private void setupBluetooth() {
        beaconsSet = new HashSet<>();
        beaconManager = new SchoolBusBeaconManager(view.getContext());
        registerBluetoothReceiver();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Captured before enabling, so the original state can be restored once results are
        // delivered.
        stateBluetooth = adapter.isEnabled();

        if (!stateBluetooth) {
            adapter.enable();
        }
    }

    @Override
    public void startScanning() {
        RxPermissions.getInstance(view.getContext()).request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        setupBluetooth();
                        view.showProgress();
                        // The scan runs on an io thread, but results are observed on the main
                        // thread, so the view calls and the set and counter updates below happen
                        // there.
                        beaconManager.startScan().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(beacons -> {
                                    // With a limit of 3, emissions one to three are added as the
                                    // counter goes 0→1→2→3. The fourth emission, seen with the
                                    // counter at 3, publishes the set, and its own beacons are not
                                    // added.
                                    if (countEntries < RETRY_COUNT_NUMBER) {
                                        beaconsSet.addAll(beacons);
                                        countEntries++;
                                    } else {
                                        view.hideProgress();
                                        beaconManager.resetData();
                                        Log.wtf(TAG,"SIZE NEAREST: ----------------------> "+beaconsSet.size());
                                        // The view receives a copy, so clearing the set below does
                                        // not empty its list.
                                        view.setScanResult(new ArrayList<>(beaconsSet));
                                        unregisterBluetoothReceiver();
                                        changeBluetoothState(stateBluetooth);
                                        countEntries = 0;
                                        beaconsSet.clear();

                                    }

                                }, throwable -> throwable.printStackTrace());
                    } else {
                        // Without the permission no scan starts and a dialog activity opens
                        // instead. NEW_TASK lets it start from a context that is not an Activity.
                        PermissionsDialogActivity_.intent(view.getContext())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .extra("message", view.getContext().getString(R.string.permission_text))
                                .start();
                    }
                });
    }

    /*
     * IF BLUETOOTH WAS DISABLED BEFORE THE BEACON SCAN, THEN BLUETOOTH
     * WILL BE TURNED OFF AGAIN
     */
    private void changeBluetoothState(boolean isEnable) {
        if (!isEnable) adapter.disable();
    }

    public void registerBluetoothReceiver() {
        bluetoothReceiver = new BluetoothReceiver();
        IntentFilter bluetoothReceiverFilter = new IntentFilter();
        bluetoothReceiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiverFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        view.getActivity().registerReceiver(bluetoothReceiver, bluetoothReceiverFilter);
    }


    @Override
    public void stopScanning() {
        // The manager exists only after a granted startScanning, so the null check covers calls
        // made before that.
        if (beaconManager != null) beaconManager.resetData();
    }


    @Override
    public void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            view.getActivity().unregisterReceiver(bluetoothReceiver);
            // Clearing the field turns a second call into a no-op instead of unregistering the
            // same receiver twice.
            bluetoothReceiver = null;
        }
    }

}
