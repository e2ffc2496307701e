/*
 * Common view contract for fragment screens: progress control, Activity and Context access, and a
 * slot for the main map activity's presenter.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;

public interface IBaseFragment {
    /**
     * Returns a Fragment, so an implementation can store the presenter and hand itself back, as
     * UserProfileInfoFragment does.
     */
    Fragment setActivityPresenter(IMainMapActivityPresenter presenter);

    IMainMapActivityPresenter getActivityPresenter();

    void showProgress();

    void hideProgress();

    Activity getActivity();

    Context getContext();
}
