/*
 * Streams high-accuracy location updates as an RxJava Observable once coarse location permission
 * is granted. The permission request runs first. On grant, SmartLocation starts with the
 * parameters below and pushes each fix to the subscriber, and unsubscribing stops the updates. On
 * denial, the stream completes with no items.
 */
package com.dralaza.ourschoolbus.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.tbruyelle.rxpermissions.RxPermissions;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SmartLocationUtils {
    private static final int DISTANCE = 1;
    private static final int INTERVAL = 1;

    public static Observable<Location> getObservable(Context context) {
        final LocationParams locationParams = new LocationParams.Builder()
                .setDistance(DISTANCE)
                .setInterval(INTERVAL)
                .setAccuracy(LocationAccuracy.HIGH)
                .build();
        return RxPermissions.getInstance(context)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .flatMap(aBoolean -> {
                    if (aBoolean) {
                        // Updates start inside create, so each subscription begins its own
                        // SmartLocation request, and subscribeOn runs that start on the
                        // computation scheduler.
                        return Observable.<Location>create(s -> SmartLocation.with(context)
                                .location()
                                .config(locationParams)
                                .start(s::onNext))
                                .doOnUnsubscribe(() -> SmartLocation.with(context).location().stop())
                                .subscribeOn(Schedulers.computation());
                    } else {
                        return Observable.empty();
                    }
                });

    }
}
