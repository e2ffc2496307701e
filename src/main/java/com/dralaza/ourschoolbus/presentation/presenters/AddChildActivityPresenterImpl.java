/*
 * Sends a child code typed by the user to the server along with the stored auth token. On an exact
 * 200 it saves the returned student locally, starts a school reload and shows a success dialog. On
 * any other status it shows the parsed API error instead. Three kinds of network failure show a
 * connection dialog, and progress is hidden in both callbacks. init must be called first, since
 * addChildCode uses the view immediately.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.mapper.ChildModelMapper;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IAddChildActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IAddChildActivity;
import com.dralaza.ourschoolbus.services.sync.SyncDataService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AddChildActivityPresenterImpl implements IAddChildActivityPresenter {
    private static final String TAG = "AddChildActivityPresenterImpl";

    private IAddChildActivity view;


    @Override
    public void init(IAddChildActivity view) {
        // Must run before addChildCode, which dereferences view on its first line.
        this.view = view;
    }

    @Override
    public void addChildCode(@NonNull String txt) {
        view.hideSoftwareKeyboard();
        view.showProgress();
        Log.wtf(TAG, "addChildCode");

        // A fresh DataManager per call supplies the auth token sent with the code.
        DataManager dataManager = new DataManager(view.getContext());
        API.getInstance()
                .addStudent(dataManager.getAuthToken(), txt)
                .subscribe(response -> {
                            // Only status 200 counts as success; any other code, including 201 or
                            // 204, falls into the error branch.
                            if (response.code() == 200) {
                                StudentRepository studentRepository = new StudentRepository();
                                // The API body is mapped to the domain model before being stored,
                                // then school data is reloaded so the new child's school is
                                // available.
                                studentRepository.add(ChildModelMapper.convertFromApiModel(response.body()));
                                SyncDataService.loadSchool(view.getContext());
                                view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.studend_added_successfully_text), true);
                            } else {
                                try {
                                    // The error body is read as text and parsed into the error
                                    // model, whose toString becomes the dialog message. An
                                    // IOException while reading is only printed, so no dialog
                                    // appears.
                                    APIErrorResponseModel responseModel = new Gson().fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                                    view.showInfoDialog(view.getContext().getString(R.string.error_text), responseModel.toString(), false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after either branch, including the caught IOException, so the
                            // spinner is cleared after every response.
                            view.hideProgress();
                        },
                        throwable -> {
                            view.hideProgress();
                            // Only unknown host, refused connection and timeout show the
                            // connection dialog; any other failure just hides progress and prints
                            // the trace.
                            if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            }
                            throwable.printStackTrace();
                        });
    }
}
