/*
 * Fetches the school list from the API with the stored auth token, converts each item to a
 * SchoolModel and saves them through SchoolsRepository, then announces completion on RxBus.
 * start() builds that chain, subscribes on the io scheduler and observes on the Android main
 * thread; stop() cancels the stored subscription. The mapping step holds all the storage work, so
 * the subscriber only reacts to completion or error. Non-200 and null responses become an empty
 * list instead of an error.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.domain.mapper.SchoolMapper;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APISchoolModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncSchool {

    private static final String APP_SHARED_PREFERENCES_KEY = "school_bus_app_key";

    /**
     * Set by start() and read by stop(); a second start() overwrites it, so stop() can then cancel
     * only the latest subscription.
     */
    Subscription subscriptionSchoolSync;

    private Context context;


    public SyncSchool(Context context) {
        this.context = context;
    }


    public void start() {

        // The network call, mapping and repository write run upstream of observeOn, so only the
        // subscriber callbacks move to the main thread.
        subscriptionSchoolSync = getObserverSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSyncSubscriber());

    }

    public void stop() {

        // The null check lets stop() run before start(), and the isUnsubscribed check skips a
        // subscription that has already finished or been cancelled.
        if (subscriptionSchoolSync != null && !subscriptionSchoolSync.isUnsubscribed()) {
            subscriptionSchoolSync.unsubscribe();
        }

    }

    /**
     * Emitted lists are ignored; completion posts a BaseEvent with code 20, while an error is only
     * printed and posts nothing.
     */
    private Subscriber createSyncSubscriber() {

        return new Subscriber() {

            @Override
            public void onCompleted() {
                RxBus.instanceOf().post(new BaseEvent<>(20));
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


    /**
     * Returns the chain without schedulers, so the caller decides threading, as start() does.
     */
    public Observable<List<APISchoolModel>> getObserverSync() {

        return  schoolObserver();
    }


    private Observable<List<APISchoolModel>> schoolObserver() {

        // The auth token is read once, when the chain is built, not on each subscription.
        return API.getInstance().getSchools(new DataManager(context).getAuthToken()).map(response -> {

            List<APISchoolModel> schoolList;
            if (response != null) {

                if (response.code() == 200) {
                    schoolList = response.body();

                    // With a null or empty body the repository is left untouched and that body,
                    // null included, is emitted as is.
                    if (schoolList != null && schoolList.size() > 0) {

                        List<SchoolModel> models = new ArrayList<>();

                        for (APISchoolModel apiSchoolModel : schoolList) {
                            SchoolModel schoolModel = SchoolMapper.schoolConvertedFromApiModel(apiSchoolModel);
                            models.add(schoolModel);
                        }

                        // All converted models are saved in one call, but the API list, not the
                        // converted models, is what gets emitted.
                        new SchoolsRepository().addAll(models);
                    }

                } else {
                    // Any failure while reading or parsing the error body is caught, so a non-200
                    // reply still ends as an empty list and the stream completes, posting event
                    // 20.
                    try {
                        Gson g = new Gson();
                        APIErrorResponseModel errorModel = g.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                        errorModel.toString();
                        schoolList = new ArrayList<>();
                    } catch (IOException e) {
                        e.printStackTrace();
                        schoolList = new ArrayList<>();
                    } catch (Throwable t) {
                        schoolList = new ArrayList<>();
                    }

                }

            } else {
                schoolList = new ArrayList<>();
            }

            return schoolList;
        });
    }


}
