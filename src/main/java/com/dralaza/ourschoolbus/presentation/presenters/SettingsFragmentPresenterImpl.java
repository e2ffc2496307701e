/*
 * Backs a settings screen with a spinner of notification distances and a notify flag, keeping them
 * in step with local storage and the server. init builds the distance list, gives it to the
 * spinner and selects the stored distance, so every position-based method relies on that list.
 * Spinner positions map to distances by index. The change checks compare a position or flag with
 * what DataManager holds, and saveSettings sends both values to the server but stores only what
 * the server returns.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISettingsFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISettingsFragment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragmentPresenterImpl implements ISettingsFragmentPresenter {
    private ISettingsFragment view;
    private DataManager dataManager;

    /**
     * With these bounds the list holds 39 values: 100, 150, up to 2000.
     */
    private static int minNotifyDistance = 100;
    private static int maxNotifyDistance = 2000;
    private static int interval = 50;

    private List<Integer> distances;

    @Override
    public void init(ISettingsFragment view) {
        this.view = view;
        this.dataManager = new DataManager(view.getContext());

        this.distances = new ArrayList<>();

        for (int i = minNotifyDistance; i <= maxNotifyDistance; i += interval) {
            distances.add(i);
        }

        view.setSpinnerData(distances);
        setDefaultSettingDistance();
    }

    /**
     * Returns the index of the last entry equal to dist, or 0 when none matches. A stored 250
     * gives index 3, while an unlisted value such as 120 selects the first entry, 100.
     */
    private int getIndexOfDistance(double dist) {
        int idx = 0;
        for (int i = 0; i < distances.size(); i++) {
            // The Integer unboxes and widens to double here, so this is a numeric comparison.
            if (distances.get(i) == dist) {
                idx = i;
            }
        }
        return idx;
    }

    @Override
    public void setDefaultSettingDistance() {
        int defaultPos = getIndexOfDistance(dataManager.getBusArrivingNotifyDistance());
        view.displayItemAtPosition(defaultPos);
    }

    @Override
    public void handleDistanceItemSelect(int position) {
        // Positions past the end of the list are ignored and nothing is stored.
        if (position < distances.size()) {
            Integer value = distances.get(position);
            dataManager.updateBusArrivingNotifyDistance(value.intValue());
        }
    }

    @Override
    public boolean isNotifyDistanceChanged(int position) {
        if (distances.size() > position) {
            Integer value = distances.get(position);
            // The stored distance is cast to int, dropping any fraction before the comparison.
            int lastDist = (int) dataManager.getBusArrivingNotifyDistance();

            // value unboxes against the int, so numbers are compared, not references; position 2
            // (200) against a stored 200 gives false.
            return value != lastDist;
        }

        return false;
    }

    @Override
    public boolean isNotifyChanged(int notify) {
        return notify != dataManager.getNotifySettings();
    }

    @Override
    public void saveSettings(int distance, int notify) {
        view.showProgress();
        API.getInstance().setParentSettings(dataManager.getAuthToken(), distance, notify)
                .subscribe(apiParentSettingsModelResponse -> {
                    if (apiParentSettingsModelResponse.code() == 200) {
                        view.hideProgress();
                        // Local storage takes the distance and notify values from the response
                        // body, not the arguments passed in.
                        dataManager.updateBusArrivingNotifyDistance(apiParentSettingsModelResponse.body().getDistance());
                        dataManager.updateNotifySettings(apiParentSettingsModelResponse.body().getNotify());
                        view.setSettingSuccess();
                    } else {
                        try {
                            // The error body is parsed with Gson as APIErrorResponseModel, and its
                            // toString becomes the dialog message; progress is hidden in finally
                            // even if reading fails.
                            view.showInfoDialog(
                                    view.getContext().getString(R.string.error_text),
                                    new Gson().fromJson(apiParentSettingsModelResponse.errorBody().string(),
                                            APIErrorResponseModel.class).toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            view.hideProgress();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // A dialog appears only for connection-type failures; any other error just
                    // hides progress and prints its trace.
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
    public int getDistance(int spinnerPosition) {
        // Returns 0 for a position past the end, a value that is never one of the listed
        // distances.
        if (spinnerPosition < distances.size()) {
            return distances.get(spinnerPosition);
        }

        return 0;
    }
}
