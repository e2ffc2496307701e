/*
 * Presents one child's record on the child info screen. It loads the child from the local student
 * store and starts a background sync when no row is found. Delete, photo upload and removal, and
 * absence-range changes go through the API, and each successful reply is written to the local
 * store and shown in the view. studentId and studentModel are shared state set by getChildInfo,
 * which the other actions read. init must run first, and destroy ends its bus subscription.
 * Absence changes post bus event type 17, which this presenter also handles by reloading the child
 * and its present status.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByIdSqlSpecification;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncStudents;
import com.dralaza.ourschoolbus.domain.mapper.ChildModelMapper;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIImageModel;
import com.dralaza.ourschoolbus.models.APIStudentModel;
import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildInfoActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildInfoActivity;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.ChildrenChangedEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.utils.DateUtils;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChildInfoActivityPresenterImpl implements IChildInfoActivityPresenter {
    private static final String TAG = "ChildInfoActivityPresenterImpl";
    private IChildInfoActivity view;
    private DataManager dataManager;
    /**
     * Last loaded copy of the child. It is null until getChildInfo finds a stored row, and it is
     * replaced after a photo upload or an absence update.
     */
    private ChildModel studentModel;
    /**
     * Kept as a string for API calls and parsed with Integer.valueOf for local queries, so it must
     * hold a numeric id.
     */
    private String studentId;
    /**
     * Kept only so destroy can end the bus subscription made in subscribeOnRxEvent.
     */
    private Subscription rxBusSubscription;
    /**
     * Maps bus event types to handlers; subscribeOnRxEvent looks events up here and ignores types
     * with no entry.
     */
    private HashMap<Integer, EventListener> eventListener;

    @Override
    public void init(IChildInfoActivity view) {
        this.view = view;
        this.dataManager = new DataManager(view.getContext());

        eventListener = new HashMap<>();
        // event type 17: child info changed, reload it
        eventListener.put(17, event -> {
            // Reloads with the last stored studentId, then recomputes present status from the
            // reloaded studentModel.
            getChildInfo(studentId);
            getPresentStatus();
        });


        subscribeOnRxEvent();
    }

    @Override
    public void getChildInfo(String id) {
        view.showProgress();
        this.studentId = id;


        StudentRepository studentRepository = new StudentRepository();
        StudentByIdSqlSpecification specification = new StudentByIdSqlSpecification(Integer.valueOf(studentId));
        studentModel = studentRepository.querySingle(specification);

        if(studentModel != null) {
            view.hideProgress();
            view.setChildInfo(studentModel);
        } else {
            new SyncStudents(view.getContext()).start();
        }
    }

    @Override
    public void deleteChild() {
        if (studentModel != null) {
            view.showDeleteConfirmationPopup(null, view.getContext().getString(R.string.child_delete_confirmation_message, studentModel.getName()));
        }
    }

    @Override
    public void deleteChildConfirmed() {
        view.showProgress();
        API.getInstance().deleteStudent(dataManager.getAuthToken(), studentId)
                .subscribe(new Action1<Response<Object>>() {
                    @Override
                    public void call(Response<Object> apiStudentModelResponse) {
                        if (apiStudentModelResponse.code() == 200) {
                            view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.child_has_been_removed_successfuly_text), true);
                            StudentRepository studentRepository = new StudentRepository();
                            studentRepository.remove(new StudentByIdSqlSpecification(Integer.valueOf(studentId)));
                            view.hideProgress();
                        } else {
                            try {
                                Gson gson = new Gson();
                                // Reading the error body can throw IOException, which skips the
                                // dialog; progress is still hidden after the catch.
                                APIErrorResponseModel error = gson.fromJson(apiStudentModelResponse.errorBody().string(), APIErrorResponseModel.class);
                                view.showInfoDialog(view.getContext().getString(R.string.error_text), error.toString(), false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            view.hideProgress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Progress is hidden for every failure, but the dialog appears only for
                        // unknown host, refused connection or timeout; other throwables are
                        // dropped.
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void moveChangeBeaconInfo() {
        // Passes the loaded model as it stands, which is null if getChildInfo found no stored row.
        NavigatorManager manager = new NavigatorManager();
        manager.openBeaconInfoScreen(view.getContext(), studentModel);
    }

    @Override
    public void setStudentPhoto(Uri photoUri) {
        // The Uri's path is used directly as a file path, and the file is sent as multipart part
        // "photo" under its own name. No progress is shown for this call.
        File file = new File(photoUri.getPath());
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("photo", file.getName(), requestFile);

        API.getInstance().setStudentPhoto(studentId, dataManager.getAuthToken(), body)
                .subscribe(new Action1<Response<APIImageModel>>() {
                    @Override
                    public void call(Response<APIImageModel> apiImageModelResponse) {
                        if (apiImageModelResponse.code() == 200) {
                            StudentRepository studentRepository = new StudentRepository();
                            // Rereads the stored row and takes the first match, sets the new image
                            // id, writes the row back with add, then shows the medium-size photo
                            // for that id.
                            studentModel = studentRepository.query(new StudentByIdSqlSpecification(Integer.valueOf(studentId))).get(0);
                            studentModel.setImageId(apiImageModelResponse.body().getImageId());
                            studentRepository.add(studentModel);
                            view.setupStudentPhoto(NetworkUtils.getPhotoById(view.getContext(), apiImageModelResponse.body().getImageId(), "medium"));

                        } else {
                            try {
                                Log.wtf(TAG, "setStudentPhoto: --------> FAIL " + apiImageModelResponse.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Here the dialog is shown only for unknown host and refused connection.
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void getStudentPhoto(String imageId, String size) {
        // Makes no API call; the view gets whatever NetworkUtils builds for the given id and size.
        view.setupStudentPhoto(NetworkUtils.getPhotoById(view.getContext(), imageId, size));
    }

    @Override
    public void deletePhoto() {
        // Deletes by the loaded model's image id, so a child must already be loaded.
        API.getInstance().deletePhoto(studentModel.getImageId(), dataManager.getAuthToken())
                .subscribe(new Action1<Response<Object>>() {
                    @Override
                    public void call(Response<Object> apiImageModelResponse) {
                        if (apiImageModelResponse.code() == 200) {
                            Log.wtf(TAG, "deletePhoto: --------> OK ");
                            // The deleted image's id is dropped here and in the stored row.
                            studentModel.setImageId(null);
                            new StudentRepository().add(studentModel);
                            view.setupStudentPhoto(NetworkUtils.getPhotoById(view.getContext(), studentModel.getImageId(), "medium"));

                        } else {
                            try {
                                Log.wtf(TAG, "deletePhoto: --------> FAIL " + apiImageModelResponse.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void clearAbsentDateRange() {
        view.showProgress();
        API.getInstance().clearExcludeDate(String.valueOf(studentModel.getId()), dataManager.getAuthToken()).subscribe(new Action1<Response<APIStudentModel>>() {
            @Override
            public void call(Response<APIStudentModel> apiStudentModelResponse) {
                if (200 == apiStudentModelResponse.code()) {
                    view.hideProgress();
                    StudentRepository studentRepository = new StudentRepository();
                    studentRepository.add(ChildModelMapper.convertFromApiModel(apiStudentModelResponse.body()));
                    view.clearExcludeDate();
                    view.setPresentStatus(false);
                    // Fires the type-17 handler from init, which reloads the stored child and
                    // reruns getPresentStatus. If the stored row now has no range, that run takes
                    // the else branch and does not call back here.
                    RxBus.instanceOf().post(new BaseEvent<>(17));

                } else {
                    try {
                        Log.wtf(TAG, "clearAbsentDateRange: --------> FAIL " + apiStudentModelResponse.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        view.hideProgress();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideProgress();
                if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                    view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setAbsentDateRange(String from, String until) {
        view.showProgress();
        // from and until arrive in the view's date format and are converted by DateUtils; every
        // other field is resent from the loaded model.
        API.getInstance().updateStudent(String.valueOf(studentModel.getId()), dataManager.getAuthToken(),
                studentModel.getName(),
                studentModel.getNationalId(),
                studentModel.getEmail(),
                view.getContext().getString(R.string.phone_code_971),
                studentModel.getPhone(),
                studentModel.getAddress(),
                String.valueOf(studentModel.getLat()),
                String.valueOf(studentModel.getLng()),
                studentModel.getBeconUuid(),
                String.valueOf(studentModel.getBeaconMajor()),
                String.valueOf(studentModel.getBeaconMinor()),
                DateUtils.convertDateToServerFormat(from),
                DateUtils.convertDateToServerFormat(until)).subscribe(new Action1<Response<APIStudentModel>>() {
            @Override
            public void call(Response<APIStudentModel> apiStudentModelResponse) {
                if (200 == apiStudentModelResponse.code()) {
                    view.hideProgress();
                    StudentRepository studentRepository = new StudentRepository();
                    studentRepository.add(ChildModelMapper.convertFromApiModel(apiStudentModelResponse.body()));
                    // Rereads the stored row so studentModel holds the server's dates before
                    // setAbsentRange and getPresentStatus use it.
                    studentModel = studentRepository.querySingle(new StudentByIdSqlSpecification(Integer.valueOf(studentId)));
                    view.setAbsentRange(studentModel);
                    getPresentStatus();
                    // Every type-17 listener, this presenter included, reloads. This post carries
                    // a ChildrenChangedEvent payload, unlike the post in clearAbsentDateRange.
                    RxBus.instanceOf().post(new BaseEvent<>(17, new ChildrenChangedEvent()));
                } else {
                    try {
                        Log.wtf(TAG, "setAbsentDateRange: --------> FAIL " + apiStudentModelResponse.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        view.hideProgress();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideProgress();
                if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                    view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getPresentStatus() {
        if (studentModel != null && studentModel.getExcludedFrom() != null && studentModel.getExcludedUntil() != null) {
            long startAbsentRangeTimestamp = DateUtils.getTimestampFromDate(studentModel.getExcludedFrom());
            long endAbsentRangeTimestamp = DateUtils.getTimestampFromDate(studentModel.getExcludedUntil());
            long todayDateTimestamp = DateUtils.getCurrentDateInMillis();
            if (todayDateTimestamp >= startAbsentRangeTimestamp && todayDateTimestamp <= endAbsentRangeTimestamp) {
                view.setPresentStatus(true);
            } else {
                view.setPresentStatus(false);
            }

            // the absence range is over, clear it on the server
            if(todayDateTimestamp > endAbsentRangeTimestamp) {
                clearAbsentDateRange();
            }

        } else {
            view.setPresentStatus(false);
            view.clearExcludeDate();
        }
    }


    private void subscribeOnRxEvent() {
        // Events are observed on the Android main thread, so handlers may touch the view. An error
        // is printed and, as with any Rx subscriber, ends the subscription, so later events are no
        // longer handled.
        rxBusSubscription = RxBus.instanceOf().getEvents()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (eventListener.containsKey(event.getEventType())) {
                        eventListener.get(event.getEventType()).event(event);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @Override
    public void destroy() {
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }
    }
}
