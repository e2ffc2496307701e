/*
 * Fetches the routes for one bus, opens a route selection screen, and passes the chosen route back
 * to whichever screen started this activity. init stores the view and builds one DataManager that
 * later calls reuse for the auth token, so it must run before getRoutesList. Picking a route
 * launches the selection screen through NavigatorManager. When that screen returns,
 * handleActivityResult copies its route id and bus into this activity's own result and finishes,
 * so the choice moves up one more level.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISelectRouteActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectRouteActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SelectRouteActivityPresenterImpl implements ISelectRouteActivityPresenter {

    private static final String TAG = "SelectRouteActivityPresenterImpl";

    private ISelectRouteActivity view;
    private DataManager dataManager;

    @Override
    public void init(ISelectRouteActivity view) {
        this.view = view;
        this.dataManager = new DataManager(view.getContext());
    }

    @Override
    public void getRoutesList(int busId) {
        view.showProgress();
        // The bus id is sent as a string; on HTTP 200 the body goes straight to the view.
        API.getInstance().getRouteByBus(
                String.valueOf(busId),
                dataManager.getAuthToken())
                .subscribe(apiRouteListModelResponse -> {
                    if (apiRouteListModelResponse.code() == 200) {
                        view.hideProgress();
                        view.seRoutesList(apiRouteListModelResponse.body());
                    } else {
                        // For any other status the error body is only logged, and finally hides
                        // progress even when reading that body throws.
                        try {
                            Log.wtf(TAG, "getRoutesList: -----> " + apiRouteListModelResponse.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            view.hideProgress();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // Only connection-type failures get a dialog; other errors end with progress
                    // hidden and a printed trace.
                    if (throwable instanceof UnknownHostException ||
                            throwable instanceof ConnectException ||
                            throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(
                                view.getContext().getString(R.string.connection_lost_text),
                                view.getContext().getString(R.string.check_internet_connections)
                        );
                    }
                    throwable.printStackTrace();
                });
    }

    @Override
    public void selectRouteWithIdForBus(int routeId, Bus bus) {
        // Both the route id and the bus are passed so the selection screen can hand them back in
        // its result intent.
        new NavigatorManager().openRouteSelectionScreen(view.getContext(), routeId, bus);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for ROUTE_REQUEST_CODE are handled. resultCode is not checked, so a returned
        // intent is used whatever the result code.
        if (requestCode == Constants.ROUTE_REQUEST_CODE){
            if (data != null){
                // -1 marks a missing route id; that or a null bus leaves the activity open with no
                // result set.
                int routeId = data.getIntExtra(Constants.ROUTE_ID_EXTRA_KEY, -1);
                Bus bus = (Bus) data.getSerializableExtra(Constants.BUS_EXTRA_KEY);

                if (routeId != -1 && bus != null) {
                    // Example: a returned intent with route id 7 and a bus yields RESULT_OK
                    // carrying those same two extras, and finish() then returns control to the
                    // caller.
                    view.getActivity().setResult(
                            Activity.RESULT_OK, new Intent()
                                    .putExtra(Constants.ROUTE_ID_EXTRA_KEY, routeId)
                                    .putExtra(Constants.BUS_EXTRA_KEY, bus)
                    );
                    view.getActivity().finish();
                }
            }
        }
    }
}
