/*
 * Scans for nearby beacons and streams each ranging result as a list of BeaconWrapper values.
 * startScan binds to the beacon service and returns the stream. Once the service connects,
 * onBeaconServiceConnect installs a notifier that pushes each ranged collection into a shared
 * PublishSubject, where it becomes one list per ranging cycle. resetData stops ranging and
 * unbinds, and the Context overrides let the library bind through the given context.
 */
package com.dralaza.ourschoolbus.beacons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SchoolBusBeaconManager implements BeaconConsumer {
    public static final int VALUE_UNDEFINED = -1;
    private static final String TAG = SchoolBusBeaconManager.class.getSimpleName();
    /**
     * Layout given to BeaconParser; its three i: fields become id1, id2 and id3, which are read
     * below as UUID, major and minor.
     */
    private static final String RANGING_BEACONS_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    /**
     * In the foreground each scan lasts 5000 ms with a 0 ms gap, so scans run back to back; in the
     * background a 2000 ms scan is followed by a 30000 ms pause.
     */
    private final static long BEACONS_SCANNING_PERIOD_BACKGROUND = 2000L;
    private final static long BEACONS_SCANNING_BACKGROUND_BEATWEN = 30000L;
    private final static long BEACONS_SCANNING_PERIOD_FOREGROUND = 5000L;
    private final static long BEACONS_SCANNING_FOREGROUND_BEATWEN = 0L;
    private final static String BEACON_RANGING_ID = "rangingId";


    /**
     * Shared hub fed by the range notifier; as a PublishSubject it passes on only collections that
     * arrive after a subscriber attaches.
     */
    PublishSubject<Collection<Beacon>> publishSubject;
    private BeaconManager beaconManager;
    private Context mContext;

    public SchoolBusBeaconManager(Context context) {
        publishSubject = PublishSubject.create();
        mContext = context;

        beaconManager = BeaconManager.getInstanceForApplication(context);
        beaconManager.setForegroundScanPeriod(BEACONS_SCANNING_PERIOD_FOREGROUND);
        beaconManager.setForegroundBetweenScanPeriod(BEACONS_SCANNING_FOREGROUND_BEATWEN);

        beaconManager.setBackgroundScanPeriod(BEACONS_SCANNING_PERIOD_BACKGROUND);
        beaconManager.setBackgroundBetweenScanPeriod(BEACONS_SCANNING_BACKGROUND_BEATWEN);

        final BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout(RANGING_BEACONS_FORMAT);
        beaconManager.getBeaconParsers().add(beaconParser);
    }

    public Observable<List<BeaconWrapper>> startScan() {
        beaconManager.bind(this);
        // Binding is asynchronous, so nothing is emitted until onBeaconServiceConnect starts
        // ranging; each cycle's collection becomes one list, empty when no beacon was seen.
        return publishSubject.flatMap(this::getListHashObservable);
    }

    @NonNull
    final Observable<List<BeaconWrapper>> getListHashObservable(Collection<Beacon> beacons) {
        return Observable.from(beacons)
                .map(beacon -> {
                    BeaconWrapper beaconWrapper = new BeaconWrapper();
                    beaconWrapper.UUID = beacon.getId1().toString();
                    beaconWrapper.major = beacon.getId2().toInt();
                    beaconWrapper.minor = beacon.getId3().toInt();
                    beaconWrapper.distance = beacon.getDistance();
                    Log.d("beacon:", "UUID:" + beaconWrapper.UUID + " major:" + beaconWrapper.major + " minor:" + beaconWrapper.minor);
                    return beaconWrapper;
                })
                .toList();
    }

    public void onNextBeacons(Collection<Beacon> beacons) {
        publishSubject.onNext(beacons);
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.i("TAG", "BeaconService connected");
        beaconManager.setRangeNotifier((beacons, region) -> onNextBeacons(beacons));

        try {
            // A Region whose identifiers are all null matches every beacon; if this call throws,
            // the error is only printed and nothing is emitted.
            beaconManager.startRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        this.mContext.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return this.mContext.bindService(intent, serviceConnection, flags);
    }

    public void resetData() {
        if (beaconManager != null) {
            try {
                beaconManager.stopRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Ranging stops under the same region id used to start it, and unbind runs only while
            // bound, so calling this before startScan or twice is harmless.
            if (beaconManager.isBound(this)) beaconManager.unbind(this);
        }
    }
}
