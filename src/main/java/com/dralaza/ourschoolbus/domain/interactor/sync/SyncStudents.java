/*
 * Fetches all students from the API with the stored auth token, converts each to a ChildModel,
 * saves them through StudentRepository and signals RxBus. Unlike the other sync classes, it keeps
 * one DataManager from the constructor for both the token and the user role. The API step only
 * maps responses, and the save plus an event happen in getObserverSync's doOnNext. start()
 * subscribes on the io scheduler and observes on the main thread, and stop() cancels the stored
 * subscription. Failed or null responses become an empty list, which still passes through
 * doOnNext.
 */
package com.dralaza.ourschoolbus.domain.interactor.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.mapper.ChildModelMapper;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIStudentModel;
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

public class SyncStudents {

    Subscription subscriptionStudentSync;
    /**
     * Created once here, so every later token and role read goes through this instance.
     */
    private DataManager dataManager;


    public SyncStudents(Context context) {
        dataManager = new DataManager(context);
    }


    public void start() {

        // getObserverSync's doOnNext sits upstream of observeOn, so the repository save is not
        // moved to the main thread.
        subscriptionStudentSync = getObserverSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSyncSubscriber());

    }


    public void stop() {
        // Guards against calling stop() before start() or after the subscription has already
        // ended.
        if (subscriptionStudentSync != null && !subscriptionStudentSync.isUnsubscribed()) {
            subscriptionStudentSync.unsubscribe();
        }
    }

    private Subscriber createSyncSubscriber() {

        return new Subscriber() {

            // Posts BaseEvent code 17 on completion; errors are only printed and post nothing.
            @Override
            public void onCompleted() {
                RxBus.instanceOf().post(new BaseEvent<>(17));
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


    public Observable<List<ChildModel>> getObserverSync() {

        // Runs once per emitted list, including an empty one, so addAll may receive an empty list.
        return childrenListObserver().doOnNext(children -> {


            StudentRepository studentRepository = new StudentRepository();
            studentRepository.addAll(children);

            // Code 17 is posted here for each emitted list and again by the subscriber in start()
            // on completion.
            RxBus.instanceOf().post(new BaseEvent<>(17));


        });
    }


    private Observable<List<ChildModel>> childrenListObserver() {

        return API.getInstance().getAllStudents(dataManager.getAuthToken()).map(response -> {

            List<ChildModel> childModels = new ArrayList<>();
            if (response != null) {
                if (response.code() == 200) {

                    List<APIStudentModel> models = response.body();

                    // Each API model maps to exactly one ChildModel, in the same order.
                    if (models != null && !models.isEmpty()) {

                        for (APIStudentModel apiStudentModel : models) {
                            ChildModel childModel = ChildModelMapper.convertFromApiModel(apiStudentModel);
                            childModels.add(childModel);
                        }
                    } else {

                        // An empty or null body for a user whose role is exactly "parent" posts
                        // event 21; other roles get no event, and an empty list is emitted either
                        // way.
                        if ("parent".equals(dataManager.getUserRole())) {
                            RxBus.instanceOf().post(new BaseEvent<>(21));
                        }

                    }

                } else {
                    // Any exception while reading or parsing the error body is caught, so a
                    // non-200 reply yields an empty list and the chain still completes.
                    try {
                        Gson g = new Gson();
                        APIErrorResponseModel errorModel = g.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                        errorModel.toString();
                        childModels = new ArrayList<>();
                    } catch (IOException e) {
                        e.printStackTrace();
                        childModels = new ArrayList<>();
                    } catch (Throwable t) {
                        childModels = new ArrayList<>();
                    }
                }

            } else {
                childModels = new ArrayList<>();
            }

            return childModels;
        });
    }

}
