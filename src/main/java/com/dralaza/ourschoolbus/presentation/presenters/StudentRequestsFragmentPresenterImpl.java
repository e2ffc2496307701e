/*
 * Presents a fragment's list of requested students. It loads the list from the API with the stored
 * auth token, maps each entry to a ChildModel and hands the list to the view. The view can also
 * refresh or delete one request by id, and the list is reloaded after either succeeds. Each
 * network call follows one pattern: a 200 response goes to the view, any other code has its error
 * body parsed by Gson into APIErrorResponseModel and shown in a dialog, and unknown-host,
 * connection and timeout failures show a connection-lost dialog. init must run first, since it
 * sets the view, the DataManager and the RxBus handler map that the other methods rely on;
 * onDestroy ends the bus subscription.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.domain.mapper.ChildModelMapper;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIStudentModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IStudentRequestsFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentRequestsFragment;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentRequestsFragmentPresenterImpl implements IStudentRequestsFragmentPresenter {

    // <editor-fold defaultstate="none" desc="Variables">
    private IStudentRequestsFragment view;
    private DataManager dataManager;
    // </editor-fold>

    // <editor-fold defaultstate="none" desc="Override of IStudentRequestsFragmentPresenter">

    /**
     * @see IStudentRequestsFragmentPresenter
     */
    @Override
    public void init(IStudentRequestsFragment view) {
        // The view and dataManager set here are read by every request method, so calling those
        // methods before init would hit null fields.
        this.view = view;
        this.dataManager = new DataManager(view.getContext());
        // The map is built before subscribing so that the bus handler never reads a null map.
        this.eventListener = new HashMap<>();
        // event type 30: reload the requested students
        this.eventListener.put(30, event -> {
            getRequestsStudent();
        });
        subscribeOnRxEvents();
    }
    /**
     * @see IStudentRequestsFragmentPresenter
     */
    @Override
    public void getRequestsStudent() {
        view.showProgress();
        // The token is read from DataManager on every call, so a token stored after init is used
        // by the next load.
        API.getInstance().getRequestedStudents(dataManager.getAuthToken())
                .subscribe(arrayListResponse -> {
                    // Only code 200 counts as success; any other code, such as 201 or 404, goes to
                    // the error branch.
                    if (arrayListResponse.code() == 200) {
                        view.hideProgress();
                        view.showStudentList(studentMapper(arrayListResponse.body()));
                    } else {
                        view.hideProgress();
                        try {
                            // The error body is read once as a string and parsed with Gson; if
                            // reading it throws IOException, the exception is only printed and the
                            // view gets no dialog.
                            APIErrorResponseModel errorResponseModel = new Gson().fromJson(arrayListResponse.errorBody().string(), APIErrorResponseModel.class);
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponseModel.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // Only these three network failures show the connection-lost dialog; any other
                    // throwable is only printed, after progress is hidden.
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections));
                    }
                    throwable.printStackTrace();
                });
    }

    @Override
    public void refreshRequest(String studentId) {
        API.getInstance().refreshRequestedStudent(dataManager.getAuthToken(), studentId)
                .subscribe(objectResponse -> {
                    if (objectResponse.code() == 200) {
                        // On success the whole list is reloaded through getRequestsStudent, which
                        // manages progress itself, and then the success dialog is shown.
                        getRequestsStudent();
                        view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.resent_approve));
                    } else {
                        view.hideProgress();
                        try {
                            APIErrorResponseModel errorResponseModel = new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class);
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponseModel.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections));
                    }
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy being called before init. Only the bus subscription is
        // ended; API subscriptions are not stored, so they are not cancelled here.
        if (rxBusSubscription != null) rxBusSubscription.unsubscribe();
    }

    @Override
    public void deleteRequestStudent(String studentId) {
        view.showProgress();
        API.getInstance().deleteRequestedStudent(dataManager.getAuthToken(), studentId)
                .subscribe(objectResponse -> {
                    if (objectResponse.code() == 200) {
                        view.hideProgress();
                        // Progress is hidden before the reload because getRequestsStudent shows it
                        // again for its own request.
                        getRequestsStudent();
                        view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.child_has_been_removed_successfuly_text));
                    } else {
                        view.hideProgress();
                        try {
                            APIErrorResponseModel errorResponseModel = new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class);
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponseModel.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections));
                    }
                    throwable.printStackTrace();
                });
    }
    // </editor-fold>

    // <editor-fold defaultstate="none" desc="Inner Methods">
    private ArrayList<ChildModel> studentMapper(ArrayList<APIStudentModel> studentModels) {
        // Builds a new list in the same order as the API response, one ChildModel per
        // APIStudentModel; an empty response gives an empty list.
        ArrayList<ChildModel> childModels = new ArrayList<>();
        for (APIStudentModel studentModel : studentModels) {
            childModels.add(ChildModelMapper.convertFromApiModel(studentModel));
        }
        return childModels;
    }
    // </editor-fold>

    // <editor-fold defaultstate="none" desc="RxBus">

    /**
     * EventBus variables
     */
    private Subscription rxBusSubscription;
    /**
     * Maps an RxBus event type to its handler; it is filled once in init.
     */
    private HashMap<Integer, EventListener> eventListener;

    private void subscribeOnRxEvents() {
        // Events are observed on the Android main thread, so handlers can update the view; the
        // subscription is kept so that onDestroy can end it.
        rxBusSubscription = RxBus.instanceOf().getEvents().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Events whose type has no entry in the map, which is any type but 30, are
                    // ignored.
                    if (eventListener.containsKey(event.getEventType()))
                        eventListener.get(event.getEventType()).event(event);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }
    // </editor-fold>
}
