package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapView;
import com.dralaza.ourschoolbus.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds DriverMapFragment's views and click handlers by id. Instances come from
 * builder().
 */
public final class DriverMapFragment_ extends DriverMapFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ runs, so the listener registers
        // there. The previous notifier is restored afterwards so outer registrations are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds no view, so the declared layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_driver_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Views are nulled after super so that the base onDestroyView still sees them. This also
        // drops the references to the destroyed view tree.
        super.onDestroyView();
        contentView_ = null;
        mapView = null;
        progressBar = null;
        driverInfoLayout = null;
        busNumberText = null;
        busNameText = null;
        routeInfo = null;
        driverAvatarView = null;
        routeTime = null;
        routeLength = null;
        typeMapButton = null;
        trafficButton = null;
        busFollowButton = null;
        weakGPSLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated and triggers onViewChanged for this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mapView = ((MapView) hasViews.findViewById(R.id.driver_map_view));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.driver_map_progress_bar));
        driverInfoLayout = ((RelativeLayout) hasViews.findViewById(R.id.driver_map_driver_info_layout));
        busNumberText = ((TextView) hasViews.findViewById(R.id.driver_map_driver_info_bus_number));
        busNameText = ((TextView) hasViews.findViewById(R.id.driver_map_driver_info_bus_title));
        routeInfo = ((LinearLayout) hasViews.findViewById(R.id.route_info));
        driverAvatarView = ((SimpleDraweeView) hasViews.findViewById(R.id.driver_map_driver_avatar_view));
        routeTime = ((TextView) hasViews.findViewById(R.id.driver_map_driver_info_route_time));
        routeLength = ((TextView) hasViews.findViewById(R.id.driver_map_driver_info_route_length));
        typeMapButton = ((ImageView) hasViews.findViewById(R.id.map_type_button));
        trafficButton = ((ImageView) hasViews.findViewById(R.id.traffic_button));
        busFollowButton = ((ImageView) hasViews.findViewById(R.id.follow_bus_button));
        weakGPSLayout = ((LinearLayout) hasViews.findViewById(R.id.weak_gps_layout));
        // Each listener is attached only if the layout contains that id.
        if (typeMapButton != null) {
            typeMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DriverMapFragment_.this.mapTypeClick();
                }
            });
        }
        if (busFollowButton != null) {
            busFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DriverMapFragment_.this.followBusClick();
                }
            });
        }
        if (trafficButton != null) {
            trafficButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DriverMapFragment_.this.trafficClick();
                }
            });
        }
        // init() runs last, so the @AfterViews code sees every bound view.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DriverMapFragment> {


        @Override
        public DriverMapFragment build() {
            DriverMapFragment_ fragment_ = new DriverMapFragment_();
            // Arguments collected by the builder are passed to the new instance.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
