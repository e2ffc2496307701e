/*
 * Loads the bus list for a selection screen and opens the routes screen for a tapped bus. init
 * must run first, because every other method reads the stored view. getBusesList shows progress
 * and requests all buses with the stored auth token. On HTTP 200 it keeps the body in busList and
 * hands it to the view. Other status codes are only logged, and network-type failures show a
 * connection dialog.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.util.Log;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.presentation.mapper.BusMapper;
import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISelectBusFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectBusFragment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SelectBusFragmentPresenterImpl implements ISelectBusFragmentPresenter {

    private static final String TAG = "SelectBusFragmentPresenterImpl";
    private ISelectBusFragment view;
    private ArrayList<APIBusModel> busList;

    @Override
    public void init(ISelectBusFragment view) {
        this.view = view;
    }

    @Override
    public void getBusesList() {
        view.showProgress();
        // A new DataManager is built on each call only to read the token through the view's
        // context.
        API.getInstance().getAllBuses(new DataManager(view.getContext()).getAuthToken())
                .subscribe(arrayListResponse -> {
                    if (arrayListResponse.code() == 200) {
                        view.hideProgress();

                        busList = arrayListResponse.body();
                        view.setBusesList(busList);
                    } else {
                        // The error body is read as a string, which can throw IOException;
                        // progress is hidden before that read.
                        try {
                            view.hideProgress();
                            Log.wtf(TAG, "getChildList: -----> " + arrayListResponse.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // Only an unknown host, a refused connection or a timeout shows the dialog;
                    // any other throwable just hides progress and prints its trace.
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
    public void onItemClick(APIBusModel busModel) {
        // The API model is mapped to the presentation Bus first, so the routes screen receives
        // that type rather than APIBusModel.
        new NavigatorManager()
                .openRoutesScreenForBus(view.getContext(), BusMapper.convertFromApiModel(busModel));
    }
}
