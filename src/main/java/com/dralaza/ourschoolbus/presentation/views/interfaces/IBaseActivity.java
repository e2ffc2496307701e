/*
 * Common view contract for activity screens, giving presenters progress control, keyboard hiding,
 * finish, and access to the Activity and Context.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IBaseActivity {

    void showProgress();

    void hideProgress();

    void hideSoftwareKeyboard();

    void finish();

    Activity getActivity();

    Context getContext();

}
