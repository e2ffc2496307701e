package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.content.Context;

import java.util.List;

/**
 * Interface for Settings Fragment
 */

public interface ISettingsFragment extends IBaseFragment{
    /**
     * Show a dialog for info message
     * @param title - Title for the dialog
     * @param message - Message for the dialog
     */
    void showInfoDialog(String title, String message);

    /**
     * Called when the setting action successfully done
     */
    void setSettingSuccess();

    /**
     * Sets Spinner Data for delay times
     * @param delayTimes A list of delay times
     */
    void setSpinnerData(List<Integer> delayTimes);

    /**
     * A boxed Integer, so null can be passed as the position.
     */
    void displayItemAtPosition(Integer position);

    /**
     * These overrides repeat base-interface methods and add no new contract.
     */
    @Override
    Context getContext();

    @Override
    void showProgress();

    @Override
    void hideProgress();

}
