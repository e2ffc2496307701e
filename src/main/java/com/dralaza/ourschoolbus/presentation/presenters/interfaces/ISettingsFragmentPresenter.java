package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.ISettingsFragment;

public interface ISettingsFragmentPresenter {

    void init(final ISettingsFragment view);

    /**
     * Takes the distance selection first, then the notify-distance selection; keep this order at
     * call sites.
     */
    void saveSettings(int currentSelectedItemForDistance, int currentSelectedItemForNotifyDistance);

    int getDistance(int selectedValue);

    boolean isNotifyChanged(int selectedValue);

    boolean isNotifyDistanceChanged(int selectedValue);

    void handleDistanceItemSelect(int selectedValue);

    void setDefaultSettingDistance();
}
