/*
 * Fetches the parent's settings from the API with the stored auth token and writes the notify flag
 * and bus-arriving distance into DataManager. start() subscribes the chain on the io scheduler and
 * observes on the Android main thread, and stop() cancels it. The persisting happens inside the
 * map step, so the subscriber only posts a completion event or prints an error. A non-200 reply,
 * an unreadable error body or a null response becomes a freshly constructed
 * ApiParentSettingsModel.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.ApiParentSettingsModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncSettings {

    private static final String APP_SHARED_PREFERENCES_KEY = "school_bus_app_key";

    /**
     * Written by start() and cancelled by stop(); calling start() again replaces it without
     * cancelling the earlier one.
     */
    Subscription subscriptionSettingsSync;
    private Context context;


    public SyncSettings(Context context) {
        this.context = context;
    }


    public void start() {

        // The API call and the DataManager writes run upstream of observeOn, so they are not moved
        // to the main thread.
        subscriptionSettingsSync = getObserverSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSyncSubscriber());

    }

    public void stop() {

        if (subscriptionSettingsSync != null && !subscriptionSettingsSync.isUnsubscribed()) {
            subscriptionSettingsSync.unsubscribe();
        }

    }

    /**
     * Only completion matters: it posts a BaseEvent with code 19; errors are printed and post
     * nothing.
     */
    private Subscriber createSyncSubscriber() {

        return new Subscriber() {

            @Override
            public void onCompleted() {
                RxBus.instanceOf().post(new BaseEvent<>(19));
            }

            @Override
            public void onError(Throwable throwable) {

                if (throwable != null) {
                    throwable.printStackTrace();
                }

            }

            @Override
            public void onNext(Object object) {

            }

        };
    }

    public Observable<ApiParentSettingsModel> getObserverSync() {
        return settingsObserver();
    }


    private Observable<ApiParentSettingsModel> settingsObserver() {

        // The token is taken from a DataManager made when the chain is built.
        return API.getInstance().getParentSettings(new DataManager(context).getAuthToken())
                .map(response -> {

                    ApiParentSettingsModel settingsModel;
                    if (response != null) {

                        if (response.code() == 200) {
                            settingsModel = response.body();

                            // A null body skips both updates and is emitted as null, leaving the
                            // stored settings unchanged.
                            if (settingsModel != null) {
                                DataManager dataManager = new DataManager(context);
                                // Both values come from response.body(), the same object held in
                                // settingsModel.
                                dataManager.updateNotifySettings(response.body().getNotify());
                                dataManager.updateBusArrivingNotifyDistance(response.body().getDistance());
                            }
                        } else {
                            // Any exception from reading or parsing the error body is caught, so
                            // the stream still emits a default model and completes, posting event
                            // 19.
                            try {
                                Gson g = new Gson();
                                APIErrorResponseModel errorModel = g.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                                errorModel.toString();
                                settingsModel = new ApiParentSettingsModel();
                            } catch (IOException e) {
                                e.printStackTrace();
                                settingsModel = new ApiParentSettingsModel();
                            } catch (Throwable t) {
                                settingsModel = new ApiParentSettingsModel();
                            }

                        }
                    } else {
                        settingsModel = new ApiParentSettingsModel();
                    }

                    return settingsModel;
                });
    }
}
