/*
 * Fetches the parent's list of route/bus entries from the API and turns each one into a
 * RouteBusInfo by combining a bus/driver lookup with the route's JSON. Each result's defined parts
 * are saved into the bus, driver and route repositories. getObserverSync() chains
 * parentRoutesList() into combinedRouteBusDriver(), stores each result as a side effect, and
 * collects the non-null results into one list emitted at completion. start() runs the chain on the
 * io scheduler with results on the main thread. Its subscriber ignores the list and posts a
 * BaseEvent with code 18 on completion, and stop() cancels the subscription that start() kept.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteBusModel;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.domain.interactor.bus.BusDriverUseCase;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.DriverModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncParentBuses {

    Subscription subscription;
    private Context context;

    public SyncParentBuses(Context context) {
        this.context = context;
    }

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

    public Observable<List<RouteBusInfo>> getObserverSync() {

        // Each API entry becomes its own inner stream, and flatMap merges them, so results are not
        // guaranteed to arrive in list order.
        return parentRoutesList().flatMap(apiRouteBusModels -> Observable.from(apiRouteBusModels))
                .flatMap(apiRouteBusModel -> combinedRouteBusDriver(apiRouteBusModel))
                .doOnNext(routeBusInfo -> {
                    if (routeBusInfo != null) {
                        BusModel busModel = routeBusInfo.getBusModel();
                        DriverModel driverModel = routeBusInfo.getDriverModel();
                        RouteEntity routeEntity = routeBusInfo.getRouteEntity();

                        // Each model is checked on its own, so a bus can be saved while its driver
                        // or route is skipped. Entries carrying the undefined bus or route id, or
                        // a driver id of -1, are not saved.
                        if (busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID)
                            new BusRepository().add(busModel);

                        if (driverModel != null && driverModel.getId() != -1)
                            new DriverRepository().add(driverModel);

                        if (routeEntity != null && routeEntity.getRouteId() != RouteEntity.ROUTE_UNDEFINED_ID)
                            new RouteRepository().add(routeEntity);
                    }
                }).doOnError(throwable -> throwable.printStackTrace())
                .collect(() -> new ArrayList<RouteBusInfo>(),
                        (routeBusInfoList, routeBusInfo) -> {
                            // Null items are dropped here. The list is emitted once, when the
                            // whole chain completes. An error anywhere means no list at all,
                            // because doOnError only prints the trace and passes the error on to
                            // the subscriber.
                            if (routeBusInfo != null) routeBusInfoList.add(routeBusInfo);
                        });
    }

    /**
     * Maps the HTTP response to a list that is never null. A 200 gives the body, or an empty list
     * if the body is null; a null response or any other status gives an empty list.
     */
    private Observable<List<ApiRouteBusModel>> parentRoutesList() {
        return API.getInstance().getParentRoutesBuses(new DataManager(context).getAuthToken())
                .map(listResponse -> {
                    List<ApiRouteBusModel> apiRouteBusModels = new ArrayList<>();

                    if (listResponse != null) {
                        if (listResponse.code() == HttpURLConnection.HTTP_OK) {
                            apiRouteBusModels = listResponse.body();
                            if (apiRouteBusModels == null) apiRouteBusModels = new ArrayList<>();
                        } else {
                            try {
                                APIErrorResponseModel errorResponse =
                                        new Gson().fromJson(listResponse.errorBody().string(), APIErrorResponseModel.class);
                                errorResponse.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Returning from finally makes the result an empty list whatever
                                // happens while the error body is read or parsed, including
                                // exceptions other than IOException.
                                return new ArrayList<>();
                            }
                        }
                    }
                    return apiRouteBusModels;
                });
    }

    /**
     * Builds at most one RouteBusInfo per API entry, because zip pairs items by position and
     * Observable.just emits only one.
     */
    final Observable<RouteBusInfo> combinedRouteBusDriver(ApiRouteBusModel apiRouteBusModel) {

        final String authToken = new DataManager(context).getAuthToken();

        // parseInt runs while the inner stream is being built. A bus id that is not a decimal
        // integer throws NumberFormatException inside flatMap, which ends the whole sync with an
        // error.
        Observable<Pair<BusModel, DriverModel>> busDriverObservable =
                new BusDriverUseCase(this.context, Integer.parseInt(
                        apiRouteBusModel.getBusId())).busDriverObserver();

        Observable<Response<JsonObject>> routeJsonBodyObservable =
                API.getInstance().getRouteJsonString(apiRouteBusModel.getRouteId(),
                        authToken);

        // Wraps the entry so the zip function can read its route status and start date alongside
        // the two network results.
        Observable<ApiRouteBusModel> apiRouteBusModelObservable = Observable.just(apiRouteBusModel);


        return Observable.zip(
                busDriverObservable,
                routeJsonBodyObservable,
                apiRouteBusModelObservable,
                (busModelDriverModelPair, jsonObjectResponse, routeBusModel) -> {
                    if (busModelDriverModelPair != null) {
                        BusModel busModel = busModelDriverModelPair.first;
                        DriverModel driverModel = busModelDriverModelPair.second;
                        // A real route is built only when the bus is defined and the route request
                        // returned 200 with a body. Otherwise the route slot gets
                        // RouteEntity.undefinedInstance().
                        if (busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID && jsonObjectResponse != null && jsonObjectResponse.code() == 200) {
                            JsonObject routeJsonBody = jsonObjectResponse.body();
                            if (routeJsonBody != null) {
                                String routeJson = routeJsonBody.toString();
                                // The route takes its id from the bus model and its JSON from the
                                // response body's string form; its status and start date come from
                                // the API entry.
                                RouteEntity routeEntity = new RouteEntity(busModel.getRouteId(), routeJson, busModel.getId(),
                                        routeBusModel.getRouteStatus(), routeBusModel.getRouteStartedDate());
                                return new RouteBusInfo(busModel, driverModel, routeEntity);
                            } else
                                return new RouteBusInfo(busModel, driverModel, RouteEntity.undefinedInstance());
                        } else
                            return new RouteBusInfo(busModel, driverModel, RouteEntity.undefinedInstance());
                    }
                    // A null pair yields a record of undefined placeholders rather than null, so
                    // collect keeps it in the list.
                    return new RouteBusInfo(BusModel.undefinedInstance(), DriverModel.undefinedInstance(),
                            RouteEntity.undefinedInstance());

                }).asObservable();
    }

    private Subscriber createSyncSubscriber() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
                // Only completion is signalled here; the collected list that reaches onNext is
                // ignored.
                RxBus.instanceOf().post(new BaseEvent<>(18));
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
            }
        };
    }

    /**
     * Lombok generates the getters read in getObserverSync and the three-argument constructor used
     * by the zip function. As a non-static inner class, each instance holds a reference to its
     * enclosing SyncParentBuses.
     */
    @Data
    @AllArgsConstructor
    public class RouteBusInfo {
        BusModel busModel;
        DriverModel driverModel;
        RouteEntity routeEntity;
    }
}
