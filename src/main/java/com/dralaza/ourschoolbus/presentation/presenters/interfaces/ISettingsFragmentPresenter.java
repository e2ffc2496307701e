package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ISettingsFragment;

public interface ISettingsFragmentPresenter {

    void init(final ISettingsFragment view);

    /**
     * Takes the notify distance first, then the notify flag (1 on, 0 off); keep this order at
     * call sites.
     */
    void saveSettings(int distance, int notify);

    int getDistance(int spinnerPosition);

    boolean isNotifyChanged(int notify);

    boolean isNotifyDistanceChanged(int position);

    void handleDistanceItemSelect(int position);

    void setDefaultSettingDistance();
}
