/*
 * Presenter contract for a profile info screen: init binds the view, then it loads profile info,
 * enables edit mode and has an onDestroy hook.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IUserProfileInfoFragment;

public interface IUserProfileInfoFragmentPresenter {

    void init(IUserProfileInfoFragment view);

    void getUserProfileInfo();

    void enableEditMode();

    void onDestroy();
}
