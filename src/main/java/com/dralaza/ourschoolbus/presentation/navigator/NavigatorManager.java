/*
 * Central place for moving between screens. The activity methods start screens through generated
 * intent builders, passing models or ids as extras. Two of them start for a result under the same
 * request code. The fragment methods each build a fresh fragment and attach the main map presenter
 * before returning it, so callers get a fragment that is already wired.
 */
package com.dralaza.ourschoolbus.presentation.navigator;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.AddChildActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ChangeBeaconInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ChildInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ContactWithParentsActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.EditUserProfileActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.RouteDetailsActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.SelectRouteActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ChangePasswordFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ChildrenInRangeFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.DriverMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.SelectBusFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.SettingsFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.StudentStatusFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.UserProfileInfoFragment_;

public class NavigatorManager {

    // Activity
    public void openAddChildScreen(Context context) {
        AddChildActivity_.intent(context).start();
    }

    /**
     * The whole student model travels as an extra, so the beacon screen starts from the caller's
     * copy rather than an id.
     */
    public void openBeaconInfoScreen(Context context, ChildModel studentModel) {
        ChangeBeaconInfoActivity_.intent(context).studentModel(studentModel).start();
    }

    /**
     * Only the numeric id is passed here, unlike the beacon and contact screens, which receive the
     * full model.
     */
    public void openChildDetailScreen(Context context, int studentId) {
        ChildInfoActivity_.intent(context).studentId(studentId).start();
    }

    public void openRoutesScreenForBus(Context context, Bus bus) {
        // Started for a result with ROUTE_REQUEST_CODE. The result handler has to check the same
        // code to pick up the chosen route.
        SelectRouteActivity_.intent(context).bus(bus).startForResult(Constants.ROUTE_REQUEST_CODE);
    }

    /**
     * Reuses ROUTE_REQUEST_CODE from openRoutesScreenForBus, so a result handler cannot tell these
     * two screens apart by request code alone.
     */
    public void openRouteSelectionScreen(Context context, int routeId, Bus bus) {
        RouteDetailsActivity_.intent(context).routeId(routeId).bus(bus).startForResult(Constants.ROUTE_REQUEST_CODE);
    }

    public void openProfileEditScreen(Context context, APIUserModel apiUserModel) {
        EditUserProfileActivity_.intent(context).apiUserModel(apiUserModel).start();
    }

    public void openContactParentScreen(Context context, ChildModel studentModel) {
        ContactWithParentsActivity_.intent(context).studentModel(studentModel).start();
    }

    // Fragments
    public Fragment userProfileFragment(IMainMapActivityPresenter presenter) {
        // The value returned by setActivityPresenter, typed as Fragment, is what the caller
        // receives, so the presenter is set before the fragment is handed out. The same chain is
        // used by every fragment method below.
        return UserProfileInfoFragment_.builder().build().setActivityPresenter(presenter);
    }

    public Fragment settingsScreenFragment(IMainMapActivityPresenter presenter) {
        return SettingsFragment_.builder().build().setActivityPresenter(presenter);
    }

    public Fragment busSelectionScreenFragment(IMainMapActivityPresenter presenter) {
        return SelectBusFragment_.builder().build().setActivityPresenter(presenter);
    }

    public Fragment childrenScreenFragment(IMainMapActivityPresenter presenter) {
        return StudentStatusFragment_.builder().build().setActivityPresenter(presenter);
    }


    public Fragment childrenInRangeScreenFragment(IMainMapActivityPresenter presenter) {
        return ChildrenInRangeFragment_.builder().build().setActivityPresenter(presenter);
    }

    public Fragment changePasswordScreenFragment(IMainMapActivityPresenter presenter) {
        return ChangePasswordFragment_.builder().build().setActivityPresenter(presenter);
    }

    public Fragment parentMapScreenFragment(IMainMapActivityPresenter presenter) {
        return ParentMapFragment_.builder().build().setActivityPresenter(presenter);
    }

    /**
     * Each call builds a new instance; calling twice yields two separate fragments, each holding
     * the given presenter.
     */
    public Fragment driverMapScreenFragment(IMainMapActivityPresenter presenter) {
        return DriverMapFragment_.builder().build().setActivityPresenter(presenter);
    }
}
