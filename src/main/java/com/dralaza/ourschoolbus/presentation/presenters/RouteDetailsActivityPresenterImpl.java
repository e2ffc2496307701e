/*
 * Presenter for the route details screen. init must store the view before selectRouteAndBus runs,
 * because every step goes through it. selectRouteAndBus shows progress and sends the route id with
 * the stored auth token through the API. When a callback arrives it hides progress and, depending
 * on the outcome, sets the activity result and shows a dialog through the view.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.app.Activity;
import android.content.Intent;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IRouteDetailspresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRouteDetailsView;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RouteDetailsActivityPresenterImpl implements IRouteDetailspresenter {

    private IRouteDetailsView view;

    @Override
    public void init(IRouteDetailsView view) {
        this.view = view;
    }

    /**
     * Tells the server the choice; on 200 the screen's result carries the route id and the bus,
     * and the dialog's OK closes the screen. An error reply is shown and the screen stays.
     */
    @Override
    public void selectRouteAndBus(int routeId, Bus bus) {
        // Progress is hidden first in both the success and the error callback, so every outcome
        // that reaches one of them clears it.
        view.showProgress();
        API.getInstance()
                .selectRoute(String.valueOf(routeId), new DataManager(view.getContext()).getAuthToken())
                .subscribe(response -> {
                    view.hideProgress();
                    // A null response only hides progress, with no dialog.
                    if (response == null) return;
                    if (response.code() == 200) {
                        // The result is set before the dialog, so it is already in place when that
                        // dialog's OK finishes the screen. The true flag marks the dialog as the
                        // closing one.
                        view.getActivity().setResult(Activity.RESULT_OK, new Intent()
                                .putExtra(Constants.ROUTE_ID_EXTRA_KEY, routeId)
                                .putExtra(Constants.BUS_EXTRA_KEY, bus));
                        view.showInfoDialog(view.getContext().getString(R.string.success_text), response.body().getResultMessage(), true);
                    } else {
                        try {
                            // Reads the error body as a string and maps it with Gson to
                            // APIErrorResponseModel, whose toString becomes the message. An
                            // IOException while reading shows no dialog and is only logged.
                            APIErrorResponseModel error = new Gson().fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), error.toString(), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // Only failures to resolve the host, to connect or to answer in time show the
                    // connection dialog. Any other throwable is just printed.
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                    }
                    throwable.printStackTrace();
                });
    }
}
