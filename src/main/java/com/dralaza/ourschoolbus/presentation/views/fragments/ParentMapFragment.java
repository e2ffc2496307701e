/*
 * Shows a parent's map screen: a Google MapView, a spinner that filters by child, the selected
 * child's avatar, a satellite toggle and a progress bar. After the views are bound, init builds
 * the data manager and the presenter, then asks for the map asynchronously. onMapReady wraps the
 * map in a GoogleMapHelper and only then notifies the presenter. The presenter drives the screen
 * back through the IParentMapFragment methods, most of which forward to that helper along with the
 * attached context. The context is kept only between onAttach and onDetach, and the MapView's
 * lifecycle is forwarded by hand from the fragment's own callbacks.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.presentation.adapters.ChildFilterSpinnerAdapter;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;
import com.dralaza.ourschoolbus.presentation.presenters.ParentMapFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IParentMapPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentMapFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.helper.GoogleMapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

/**
 * Parent view.
 * Implements common action see {@link ParentMapFragmentPresenterImpl}
 */

@EFragment(R.layout.fragment_parent_map)
public class ParentMapFragment extends Fragment implements IParentMapFragment, OnMapReadyCallback {

    /**
     * Set only in onMapReady. It is null until the map has loaded, and stays null if the callback
     * arrived after the fragment detached.
     */
    private GoogleMap mMap;

    /**
     * Held from onAttach to onDetach and passed to the data manager, the map helper and the photo
     * URL builder. It is null outside that window.
     */
    private Context fragmentContext;

    @ViewById(R.id.map_type_button)
    ImageView typeMapButton;

    @ViewById(R.id.parent_child_avatar_view)
    SimpleDraweeView childAvatarView;

    @ViewById(R.id.parent_map_view)
    MapView mapView;

    @ViewById(R.id.parent_map_child_spinner)
    Spinner childFilterSpinner;

    @ViewById(R.id.parent_map_progress_bar)
    ProgressBar progressBar;

    /**
     * Supplied by setActivityPresenter; this class only stores and returns it.
     */
    private IMainMapActivityPresenter activityPresenter;
    private IParentMapPresenter presenter;
    private DataManager dataManager;
    private ChildFilterSpinnerAdapter spinnerAdapter;

    /**
     * Created in onMapReady. Every map-drawing view method below goes through it, so those methods
     * depend on the map being ready first.
     */
    private GoogleMapHelper googleMapHelper;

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


    /**
     * Runs once the views are bound, which is after onAttach, so fragmentContext is already set
     * when the data manager is built.
     */
    @AfterViews
    void init() {

        dataManager = new DataManager(fragmentContext);
        presenter = new ParentMapFragmentPresenterImpl();
        // presenter.init receives this fragment as its view, so later presenter calls land in the
        // IParentMapFragment methods below.
        presenter.init(this);

        spinnerAdapter = new ChildFilterSpinnerAdapter(getActivity());
        childFilterSpinner.setAdapter(spinnerAdapter);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.map_screen_title));
        }

        // A MapView hosted in a fragment needs its lifecycle methods called explicitly. The null
        // bundle means no saved map state is restored.
        mapView.onCreate(null);
        mapView.onResume();
        // If the maps library fails to initialize, the error is only printed and the async map
        // request still goes ahead.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady is called later with the map, and nothing map-related is usable until then.
        mapView.getMapAsync(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the MapView. On pause, the map is paused before the
        // fragment itself.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view, before the subclass's super call nulls it.
        mapView.onDestroy();
        super.onDestroyView();
        // The presenter is released with the view.
        presenter.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the fragment detached while the map was loading, the map is ignored and the helper
        // stays null.
        if (fragmentContext != null) {
            mMap = googleMap;
            // The helper is built before presenter.onMapReady, so any view calls the presenter
            // makes in response already find it.
            googleMapHelper = new GoogleMapHelper(googleMap);
            presenter.onMapReady();
            setMapSettings();
        }
    }

    @Override
    public void onDestroy() {
        // mapView is only bound once the view was created, and the subclass nulls it again in
        // onDestroyView (where the MapView was destroyed), so it can be null here.
        if (mapView != null)
            mapView.onDestroy();

        super.onDestroy();
        Log.i("TAG", "Fragment onDestroy");
    }

    @Override
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Applies the stored satellite preference to the map and picks the matching button icon.
     */
    private void setMapSettings() {
        googleMapHelper.satelliteModeEnabled(fragmentContext, dataManager.getSatelliteMode());
        typeMapButton.setImageResource(dataManager.getSatelliteMode() ? R.drawable.satellite__active : R.drawable.satellite_inactive);
    }

    @Click(R.id.map_type_button)
    void mapTypeClick() {
        // Until the map is ready there is nothing to toggle.
        if (googleMapHelper == null) {
            return;
        }
        // Requests the opposite of the stored mode. The icon is then chosen by reading
        // getSatelliteMode again after that call, so it shows whatever mode the data manager
        // reports afterwards.
        googleMapHelper.satelliteModeEnabled(fragmentContext, !dataManager.getSatelliteMode());
        typeMapButton.setImageResource(dataManager.getSatelliteMode() ? R.drawable.satellite__active : R.drawable.satellite_inactive);
    }

    @ItemSelect(R.id.parent_map_child_spinner)
    public void itemSelected(boolean isSelected, StudentFilter item) {
        // A null item, such as one from an empty adapter, is ignored.
        if (item != null) {
            presenter.childFilterSelected(item);
            // For the all-students entry the avatar is made INVISIBLE, which keeps its space in
            // the layout. A specific child shows their photo, built from the student's image id at
            // the medium size.
            if (item.isAllStudentItem()) {
                childAvatarView.setVisibility(View.INVISIBLE);
            } else {
                childAvatarView.setVisibility(View.VISIBLE);
                childAvatarView
                        .setImageURI(NetworkUtils.getPhotoById(fragmentContext,
                                item.getStudentData().getImageId(), "medium"));
            }
        }
    }

    //========================================================================
    // IParentMapFragment
    //========================================================================

    @Override
    public void showParentMapInfo(List<StudentFilter> childrenFilters) {
        // The spinner is hidden with GONE for a null or empty list, but the adapter still receives
        // that list.
        childFilterSpinner.setVisibility(childrenFilters != null && !childrenFilters.isEmpty() ? View.VISIBLE : View.GONE);
        spinnerAdapter.setData(childrenFilters);
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Like the map methods that follow, this uses the helper created in onMapReady, so the
     * presenter has to reach these methods only after the map is ready.
     */
    @Override
    public void showSelectedChildInfo(ArrayList<ArrayList<ChildModel>> childModel) {
        googleMapHelper.showSelectedChildInfo(fragmentContext, childModel);
    }

    @Override
    public void hideSelectedChildInfo() {
        googleMapHelper.hideSelectedChildInfo();
    }

    @Override
    public void showBusLocation(LatLng latLng, int busId, String childrenDetail) {
        googleMapHelper.showBusLocation(fragmentContext, latLng, busId, childrenDetail);
    }

    @Override
    public void removeBusLocation(int busId) {
        googleMapHelper.removeBusLocation(busId);
    }

    @Override
    public void displayRoute(int routeId, List<LatLng> routePoints, LatLng leftBottomBounce, LatLng rightTopBounce, String color) {
        googleMapHelper.displayRoute(routeId, routePoints, leftBottomBounce, rightTopBounce, color);
    }

    @Override
    public void displayDynamicRoutePart(int routeId, List<LatLng> routeParts) {
        googleMapHelper.displayDynamicRoutePart(routeId, routeParts);
    }

    @Override
    public void hideRoute(int routeId) {
        googleMapHelper.hideRoute(routeId);
    }

    @Override
    public void hideDynamicRoutePart(int routeId) {
        googleMapHelper.hideDynamicRoutePart(routeId);
    }

    @Override
    public void showDestination(SchoolModel school) {
        googleMapHelper.showDestination(fragmentContext, school);
    }

    @Override
    public void resetRouteDetails() {
        googleMapHelper.resetRouteDetails();
    }

    @Override
    public void zoomToBounce(LatLng leftBottomBounce, LatLng rightTopBounce) {
        googleMapHelper.zoomToBounce(fragmentContext, leftBottomBounce, rightTopBounce);
    }

    @Override
    public void showStopPointForParents(int routeId, HashMap<LatLng, StopPointMapModel> stopPointModels, String color) {
        googleMapHelper.showStopPointForParents(fragmentContext, routeId, stopPointModels, color);
    }

    @Override
    public void clearStopPoints() {
        // The stop-point clearing is served by the helper's clearWayPoints.
        googleMapHelper.clearWayPoints();
    }

    @Override
    public void showInfoDialog(String title, String message) {
        // Shows a one-button dialog through the activity's fragment manager under the tag
        // info_dialog.
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .positiveButtonText(getString(R.string.ok_text))
                .build()
                .show(getActivity().getSupportFragmentManager(), "info_dialog");
    }

    @Override
    public void showProgress() {
        // Only the progress bar changes; the map and spinner stay visible underneath it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns this fragment so the caller can store or add it in the same expression.
     */
    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }
}
