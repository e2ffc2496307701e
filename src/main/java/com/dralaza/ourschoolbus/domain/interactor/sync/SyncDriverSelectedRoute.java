/*
 * Fetches the driver's selected bus and route from SelectedRouteUseCase and stores their ids
 * through DataManager. start() runs the fetch on the io scheduler and delivers each Pair on the
 * main thread. The subscriber writes each id only when it is present and the device is online, and
 * posts a BaseEvent with code 4 on completion. stop() cancels the subscription that start() kept.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;
import android.support.v4.util.Pair;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.domain.interactor.routes.SelectedRouteUseCase;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncDriverSelectedRoute {

    private DataManager dataManager;
    Subscription subscription;
    private Context context;

    public SyncDriverSelectedRoute(Context context) {
        this.context = context;
        dataManager = new DataManager(context);
    }

    /**
     * Overwrites any earlier subscription in the field, so stop() cancels only the one from the
     * latest start().
     */
    public void start() {
        subscription = getObserverSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSyncSubscriber());

    }

    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The auth token is read from DataManager when this observable is built, not when it is
     * subscribed to.
     */
    public Observable<Pair<BusModel, RouteEntity>> getObserverSync() {
        return new SelectedRouteUseCase(dataManager.getAuthToken()).createSelectedRouteObservable();
    }

    private Subscriber createSyncSubscriber() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
                // Posted only on normal completion; an error goes to onError, which prints the
                // stack trace and posts nothing.
                RxBus.instanceOf().post(new BaseEvent<>(4));
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                Pair<BusModel, RouteEntity> pair = (Pair<BusModel, RouteEntity>) o;

                if (pair != null) {
                    BusModel busModel = pair.first;
                    RouteEntity routeEntity = pair.second;

                    // The online check runs separately for each id, so if connectivity drops
                    // between the two checks, the bus id can be stored without the route id.
                    if (busModel != null && NetworkUtils.isOnline(context))
                        dataManager.setDriverSelectBus(busModel.getId());

                    if (routeEntity != null && NetworkUtils.isOnline(context))
                        dataManager.setDriverSelectedRoute(routeEntity.getRouteId());
                }
            }
        };
    }

}
