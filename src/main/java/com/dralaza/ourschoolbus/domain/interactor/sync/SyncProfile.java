/*
 * Downloads the current user's profile with the stored auth token and writes it into
 * UserRepository. userObserver() turns the HTTP response into a UserModel. getObserverSync()
 * updates the repository with each model and posts a BaseEvent with code 10. start() runs this on
 * the io scheduler with callbacks on the main thread, where the subscriber posts code 10 again on
 * completion. stop() cancels the subscription that start() kept.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.mapper.UserModelMapper;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncProfile {

    Subscription subscriptionProfileSync;
    private Context context;

    public SyncProfile(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the stored subscription, so stop() cancels only the one from the latest start().
     */
    public void start() {
        subscriptionProfileSync = getObserverSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSyncSubscriber());

    }

    public void stop() {
        if (subscriptionProfileSync != null && !subscriptionProfileSync.isUnsubscribed()) {
            subscriptionProfileSync.unsubscribe();
        }
    }

    private Subscriber createSyncSubscriber() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
                // Posted on normal completion; on an error the trace is only printed, so listeners
                // get no event.
                RxBus.instanceOf().post(new BaseEvent<>(10));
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

    public Observable<UserModel> getObserverSync() {
        // Every emitted model is written, including the blank UserModel produced for a failed or
        // empty response, so even a failed fetch calls update.
        return userObserver().doOnNext((userModel) -> {
            UserRepository userRepository = new UserRepository();
            userRepository.update(userModel);
            RxBus.instanceOf().post(new BaseEvent<>(10));
        });
    }

    /**
     * Never emits null. A 200 with a body gives the mapped model, while a 200 with a null body, a
     * null response or any other status gives a new blank UserModel.
     */
    private Observable<UserModel> userObserver() {
        return API.getInstance().getUser(new DataManager(context).getAuthToken())
                .map((userResponse) -> {
                    UserModel user = new UserModel();

                    if (userResponse != null) {
                        if (userResponse.code() == HttpURLConnection.HTTP_OK) {
                            APIUserModel apiUser = userResponse.body();
                            if (apiUser != null) {
                                user = UserModelMapper.convertFromApiModel(apiUser);
                            }
                            return user;
                        } else {
                            try {
                                APIErrorResponseModel errorResponse =
                                        new Gson().fromJson(userResponse.errorBody().string(), APIErrorResponseModel.class);
                                errorResponse.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Returning from finally yields a blank model whatever happens
                                // while the error body is read or parsed, including exceptions
                                // other than IOException.
                                return new UserModel();
                            }
                        }
                    }
                    return user;
                });
    }

}
