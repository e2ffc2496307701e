/*
 * Hosts the driver's map screen. It forwards fragment lifecycle events to an embedded MapView,
 * creates the presenter in onActivityCreated and asks for the map asynchronously. When the map
 * arrives while the fragment is attached, onMapReady wraps it in a GoogleMapHelper, applies the
 * stored satellite and traffic settings and notifies the presenter. From then on the presenter
 * draws bus positions, routes, stop points and the destination through view methods that delegate
 * to the helper, so those calls must come after onMapReady. For the driver role, a start/finish
 * route menu is built from routeInfoAvailable and routeStarted and is rebuilt whenever the route
 * status changes.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.presenters.DriverMapFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IDriverMapPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IDriverMapFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.helper.GoogleMapHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_driver_map)
public class DriverMapFragment extends Fragment implements IDriverMapFragment, OnMapReadyCallback {

    private static final String TAG = DriverMapFragment.class.getSimpleName();

    @ViewById(R.id.driver_map_view)
    MapView mapView;

    @ViewById(R.id.driver_map_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.driver_map_driver_info_layout)
    RelativeLayout driverInfoLayout;

    @ViewById(R.id.driver_map_driver_info_bus_number)
    TextView busNumberText;

    @ViewById(R.id.driver_map_driver_info_bus_title)
    TextView busNameText;

    @ViewById(R.id.route_info)
    LinearLayout routeInfo;

    @ViewById(R.id.driver_map_driver_avatar_view)
    SimpleDraweeView driverAvatarView;

    @ViewById(R.id.driver_map_driver_info_route_time)
    TextView routeTime;

    @ViewById(R.id.driver_map_driver_info_route_length)
    TextView routeLength;

    @ViewById(R.id.map_type_button)
    ImageView typeMapButton;

    @ViewById(R.id.traffic_button)
    ImageView trafficButton;

    @ViewById(R.id.follow_bus_button)
    ImageView busFollowButton;

    @ViewById(R.id.weak_gps_layout)
    LinearLayout weakGPSLayout;

    /**
     * mMap and googleMapHelper are set only in onMapReady and are null before that. The click
     * handlers check for this, but the delegating view methods do not.
     */
    private GoogleMap mMap;
    private IDriverMapPresenter presenter;
    private IMainMapActivityPresenter activityPresenter;
    /**
     * Set in onAttach and cleared in onDetach; onMapReady uses it to tell whether the fragment is
     * still attached.
     */
    private Context fragmentContext;
    private InformationDialogFragment informationDialogFragment;
    private GoogleMapHelper googleMapHelper;
    /**
     * Written by showDriverMapInfo and read by onCreateOptionsMenu to decide whether any route
     * action can be offered.
     */
    private boolean routeInfoAvailable;
    /**
     * Written by displayDriverRouteStatus. It picks start or finish in the menu and also
     * suppresses showInfoDialog while true.
     */
    private boolean routeStarted;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentContext = context;
        Log.i("TAG", "fragment attach context " + fragmentContext);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("TAG", "Fragment on detach context");
        fragmentContext = null;
    }

    @AfterViews
    void init() {
        // The cast assumes the host is an AppCompatActivity; the title is set only when that
        // activity has an action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.map_screen_title));
        }
            setHasOptionsMenu(true);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Only applied while the fragment is still attached to a context.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (fragmentContext != null) {
            Log.i(TAG, "Fragment onMapReady context: " + fragmentContext);
            mMap = googleMap;
            googleMapHelper = new GoogleMapHelper(mMap);
            // The stored map settings are applied before the presenter is told, so anything it
            // draws appears on an already configured map.
            setMapSettings();
            presenter.onMapReady();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is created here rather than in init and is released in onDestroyView.
        presenter = new DriverMapFragmentPresenterImpl();
        presenter.init(this);

        // No saved state is given to the MapView, and it is resumed immediately; onResume resumes
        // it again on later resumes.
        mapView.onCreate(null);
        mapView.onResume();

        try {
            // A failure here is only printed, and getMapAsync is still called.
            MapsInitializer.initialize(fragmentContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map is delivered to onMapReady through this fragment's OnMapReadyCallback.
        mapView.getMapAsync(this);

        // Keep the screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Add menu on fragment activated
        setHasOptionsMenu(true);
    }

    @Click(R.id.map_type_button)
    void mapTypeClick() {
        // Toggles the stored satellite mode. The icon is read back from DataManager after the
        // helper call, so it shows the stored state rather than the requested one. Until the map
        // is ready there is nothing to toggle.
        if (googleMapHelper == null) {
            return;
        }
        googleMapHelper.satelliteModeEnabled(fragmentContext, !new DataManager(fragmentContext).getSatelliteMode());
        typeMapButton.setImageResource(new DataManager(fragmentContext).getSatelliteMode()
                ? R.drawable.satellite__active : R.drawable.satellite_inactive);
    }

    @Click(R.id.follow_bus_button)
    void followBusClick() {
        if (googleMapHelper == null) {
            return;
        }
        // Following mode is left entirely to the helper.
        googleMapHelper.setFollowingMode();
    }

    @Click(R.id.traffic_button)
    void trafficClick() {
        if (googleMapHelper == null) {
            return;
        }
        // Works the same way as mapTypeClick, but for the traffic layer and its icon.
        googleMapHelper.trafficModeEnabled(fragmentContext, !new DataManager(fragmentContext).getTrafficModeState());
        trafficButton.setImageResource(new DataManager(fragmentContext).getTrafficModeState()
                ?  R.drawable.traffic_active :  R.drawable.traffic_inactive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView requires the host to forward lifecycle events. Start and resume are forwarded
        // after the super call, and pause and stop before it.
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The presenter and the MapView are torn down with the view. The subclass clears the view
        // fields only after this super call returns.
        presenter.onDestroy();
        mapView.onDestroy();
        super.onDestroyView();
        Log.i("TAG", "Fragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        // The subclass nulls mapView in onDestroyView, where the MapView was already destroyed, so
        // this guard is needed once the view is gone.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        Log.i("TAG", "Fragment onDestroy");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the "driver" role gets route items; any other role or a null role adds nothing
        // here. For example, with route info available and no route started, start is visible and
        // finish is hidden; after displayDriverRouteStatus(true) the menu is rebuilt and the
        // visibility swaps.
        String role = new DataManager(fragmentContext).getUserRole();
        if (role != null) {
            if("driver".equals(role)) {
                inflater.inflate(R.menu.route_start_finish_menu, menu);
                menu.findItem(R.id.start_route).setVisible(routeInfoAvailable && !routeStarted);
                menu.findItem(R.id.finish_route).setVisible(routeInfoAvailable && routeStarted);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle presses on the action bar items
            switch (item.getItemId()) {
                // Route start and finish are handed to the presenter and the selection is
                // consumed; other item ids go to the superclass.
                case R.id.start_route:
                    presenter.startMovingAlongRoute();
                    break;
                case R.id.finish_route:
                    presenter.finishMovingAlongRoute();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public android.support.v4.app.Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public void showDriverMapInfo(BusModel bus, RouteModel route) {
        driverInfoLayout.setVisibility(View.VISIBLE);
        // Route info counts as available only when both models are non-null and neither id equals
        // its undefined constant. A bus with BUS_UNDEFINED_ID therefore hides the route info, name
        // and number, while the info layout and the avatar are still shown.
        routeInfoAvailable = bus != null && route != null
                && bus.getId() != BusModel.BUS_UNDEFINED_ID
                && route.getRouteId() != RouteModel.ROUTE_UNDEFINED_ID ? true : false;
        routeInfo.setVisibility(routeInfoAvailable ? View.VISIBLE : View.GONE);
        busNameText.setVisibility(routeInfoAvailable ? View.VISIBLE : View.GONE);
        busNumberText.setVisibility(routeInfoAvailable ? View.VISIBLE : View.GONE);

        if (routeInfoAvailable) {
            // A null title or number is shown as empty text.
            busNameText.setText(bus != null && bus.getTitle() != null ? bus.getTitle() : "");
            busNumberText.setText(bus != null && bus.getNumber() != null ? bus.getNumber() : "");
        }
        // The avatar comes from the single user returned by querySingle(null), in "medium" size,
        // whatever bus and route were passed.
        driverAvatarView.setImageURI(NetworkUtils.getPhotoById(fragmentContext, new UserRepository().querySingle(null).getImageId(), "medium"));
    }

    @Override
    public void setUserProfileInfo(UserModel user) {
        driverAvatarView.setImageURI(NetworkUtils.getPhotoById(fragmentContext, user.getImageId(), "medium"));
    }

    @Override
    public void setRouteTimeAndLength(int time, double length) {
        // time is integer-divided by 60 for the minutes label, so 150 gives 2 mins. length is
        // divided by 1000 and formatted with "#0.00", so 1500 gives 1.50 km and 250 gives 0.25 km,
        // keeping the leading zero.
        routeTime.setText(getString(R.string.time_remaining) + time/60 + " mins");
        routeLength.setText(getString(R.string.distance_remaining) + new DecimalFormat("#0.00").format(length/1000) + " km");
    }

    @Override
    public void displayDriverRouteStatus(boolean started) {
        routeStarted = started;
        // Invalidating the menu makes onCreateOptionsMenu run again, so the start/finish
        // visibility follows the new routeStarted value.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void showBusLocation(LatLng latLng, int busId, String studentsName) {
        // The drawing methods from here on pass fragmentContext when the helper needs resources,
        // and all of them need googleMapHelper to exist.
        googleMapHelper.showBusLocation(fragmentContext, latLng, busId, studentsName);
    }

    @Override
    public void removeBusLocation(int id) {
        googleMapHelper.removeBusLocation(id);
    }

    @Override
    public void displayRoute(int id, List<LatLng> pointsList, LatLng leftBottomBounce, LatLng rightTopBounce, String color) {
        googleMapHelper.displayRoute(id, pointsList, leftBottomBounce, rightTopBounce, color);
    }

    @Override
    public void displayDynamicRoutePart(int id, List<LatLng> pointsList) {
        googleMapHelper.displayDynamicRoutePart(id, pointsList);
    }

    @Override
    public void hideRoute(int id) {
        googleMapHelper.hideRoute(id);
    }

    @Override
    public void hideDynamicRoutePart(int id) {
        googleMapHelper.hideDynamicRoutePart(id);
    }

    @Override
    public void showWayPoints(HashMap<LatLng, StopPointMapModel> wayPoints) {
        googleMapHelper.showWayPoints(fragmentContext, wayPoints);
    }

    @Override
    public void clearWayPoints() {
        googleMapHelper.clearWayPoints();
    }

    @Override
    public void showDestination(SchoolModel schoolModel) {
        googleMapHelper.showDestination(fragmentContext, schoolModel);
    }

    @Override
    public void resetRouteDetails() {
        googleMapHelper.resetRouteDetails();
    }

    @Override
    public void setNoAssignedRouteError() {
        // The no-route dialog is built and shown at most once per fragment instance, because the
        // field is never reset.
        if (informationDialogFragment == null) {
            informationDialogFragment = InformationDialogFragment_
                    .builder()
                    .titleText(getString(R.string.no_bus_assigned_text))
                    .messageText(getString(R.string.not_assigned_route_text))
                    .positiveButtonText(getString(R.string.ok_text))
                    .build();
            informationDialogFragment.show(getActivity().getSupportFragmentManager(), "info_dialog");
        }
    }

    @Override
    public void zoomToPosition(LatLng latLng) {
        googleMapHelper.zoomToPosition(latLng);
    }

    @Override
    public void zoomToBounce(LatLng leftBottomBounce, LatLng rightTopBounce) {
        googleMapHelper.zoomToBounce(fragmentContext, leftBottomBounce, rightTopBounce);
    }

    @Override
    public void showInfoDialog(String titleText, String messageText) {
        // While a route is in progress, info dialogs are dropped instead of being shown.
        if(!routeStarted) {
            InformationDialogFragment dialog = InformationDialogFragment_
                    .builder()
                    .titleText(titleText)
                    .messageText(messageText)
                    .positiveButtonText(getString(R.string.ok_text))
                    .build();
            dialog.show(getActivity().getSupportFragmentManager(), "info_dialog");
        }
    }

    @Override
    public void showWeakGpsMessage(boolean isShow) {
        // INVISIBLE rather than GONE keeps the layout's space reserved, so the surrounding views
        // do not shift.
        weakGPSLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies the stored satellite and traffic values as they are, without toggling them, and sets
     * each button icon to match.
     */
    private void setMapSettings() {
        Log.i("TAG", "Fragment setMapSettings with context " + fragmentContext);
        googleMapHelper.satelliteModeEnabled(fragmentContext, new DataManager(fragmentContext).getSatelliteMode());
        typeMapButton.setImageResource(new DataManager(fragmentContext).getSatelliteMode()
                ? R.drawable.satellite__active : R.drawable.satellite_inactive);
        googleMapHelper.trafficModeEnabled(fragmentContext, new DataManager(fragmentContext).getTrafficModeState());
        trafficButton.setImageResource(new DataManager(fragmentContext).getTrafficModeState()
                ?  R.drawable.traffic_active :  R.drawable.traffic_inactive);
    }
}
