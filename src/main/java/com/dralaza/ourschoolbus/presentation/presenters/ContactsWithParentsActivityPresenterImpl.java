/*
 * Loads the parents of one student from the API and lets the user dial a parent or send that
 * parent a push notification. init stores the student id, builds a DataManager for the auth token
 * and starts the fetch at once. A 200 response fills parentsList, and the positions passed to
 * onClick index into that list, so the call and push actions depend on a completed load.
 * Unknown-host, connect and timeout failures show a connection-lost dialog; other failures are
 * only printed.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IContactsWithParentsActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IContactWithParentsActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ContactsWithParentsActivityPresenterImpl implements IContactsWithParentsActivityPresenter {
    private static final String TAG = "ContactsWithParentsActivityPresenterImpl";
    private IContactWithParentsActivity view;
    private DataManager dataManager;
    private String id;
    /**
     * Holds the parents last shown in the view; click positions are indexes into it.
     */
    private ArrayList<APIUserModel> parentsList;

    @Override
    public void init(IContactWithParentsActivity view, String id) {
        this.id = id;
        this.view = view;
        dataManager = new DataManager(this.view.getContext());
        // The request starts during init, so the view must already be able to hide progress and
        // show a dialog.
        getParentsOfStudent();
    }

    @Override
    public void onClick(View view, int position) {
        // Only the call button dials; a click on any other view id sends a push instead.
        if (view.getId() == R.id.call_to_parent_button) {
            // The permission is requested on each click, and a denial does nothing.
            RxPermissions.getInstance(view.getContext())
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            callToParent(position);
                        }
                    });
        } else
            sendPushToParent(position);
    }

    private void getParentsOfStudent() {
        API.getInstance()
                .getParentsOfStudent(dataManager.getAuthToken(), id)
                .subscribe(arrayListResponse -> {
                    // Any other status code leaves the current list and the progress indicator
                    // unchanged.
                    if (arrayListResponse.code() == 200) {
                        view.hideProgress();
                        // The previous list is emptied before its reference is replaced by the new
                        // body.
                        if (parentsList != null)
                            parentsList.clear();
                        parentsList = arrayListResponse.body();
                        view.setParentsOfStudentList(parentsList);
                    }
                }, throwable -> {
                    view.hideProgress();

                    // Only these three network failures get the dialog.
                    if (throwable instanceof UnknownHostException ||
                            throwable instanceof ConnectException ||
                            throwable instanceof SocketTimeoutException)
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                view.getContext().getString(R.string.check_internet_connections), false);
                    throwable.printStackTrace();
                });
    }

    private void sendPushToParent(int position) {
        API.getInstance()
                .sendPushToParents(String.valueOf(parentsList.get(position).getId()), id, dataManager.getAuthToken())
                .subscribe(objectResponse -> {
                            if (objectResponse.code() == 200)
                                Toast.makeText(view.getContext(),
                                        R.string.notification_has_been_send_successfully, Toast.LENGTH_LONG).show();
                            else {
                                // Reading the error body can throw IOException, which is caught
                                // here and printed.
                                try {
                                    Log.wtf(TAG, "sendPushToParent: -----> " + objectResponse.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        throwable -> {
                            view.hideProgress();
                            // Failures are sorted the same way as in getParentsOfStudent.
                            if (throwable instanceof UnknownHostException ||
                                    throwable instanceof ConnectException ||
                                    throwable instanceof SocketTimeoutException)
                                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                        view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        });
    }

    private void callToParent(int position) {
        // ACTION_DIAL opens the dialer with the number filled in, leaving the user to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The phone code and number are joined with no separator, so code "+34" and number
        // "600111222" give "tel:+34600111222".
        intent.setData(Uri.parse(String.format("%s%s", "tel:", parentsList.get(position).getPhone_code() + parentsList.get(position).getPhone_number())));
        view.getContext().startActivity(intent);

    }
}
