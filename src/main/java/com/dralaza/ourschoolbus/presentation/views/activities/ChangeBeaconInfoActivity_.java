package com.dralaza.ourschoolbus.presentation.views.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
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
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeBeaconInfoActivity_
    extends ChangeBeaconInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the string literals read in injectExtras_ and onActivityResult;
     * renaming one without the other silently drops the value.
     */
    public final static String STUDENT_MODEL_EXTRA = "studentModel";
    public final static String UUID_EXTRA = "uuid";
    public final static String MAJOR_EXTRA = "major";
    public final static String MINOR_EXTRA = "minor";
    public final static String LATITUDE_EXTRA = "latitude";
    public final static String LONGITUDE_EXTRA = "longitude";
    public final static String ROUTE_EXTRA = "route";
    public final static String LOCALITY_EXTRA = "locality";
    public final static String POSTAL_CODE_EXTRA = "postal_code";
    public final static String STREET_NUMBER_EXTRA = "street_number";
    public final static String COUNTRY_EXTRA = "country";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier only while init_ and super.onCreate run, so listeners
        // registered there attach to it; the previous notifier is restored afterwards so other
        // screens keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so studentModel is already injected when the superclass's
        // onCreate reads it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; setContentView below still fires onViewChanged
        // through this activity's own notifier.
        setContentView(R.layout.activity_change_beacon_info);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity so onViewChanged binds the views once a layout is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies listeners afterwards, so view fields are rebound
     * whichever overload sets the layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangeBeaconInfoActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeBeaconInfoActivity_.IntentBuilder_(context);
    }

    public static ChangeBeaconInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChangeBeaconInfoActivity_.IntentBuilder_(fragment);
    }

    public static ChangeBeaconInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ChangeBeaconInfoActivity_.IntentBuilder_(fragment);
    }

    /**
     * Binds view fields and click handlers, then calls init() last so it sees bound views. A view
     * missing from the layout leaves its field null and gets no listener, rather than throwing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        uuidTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.activity_change_beacon_info_uuid_input_layout));
        uuidInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.activity_change_beacon_info_uuid_edit_text));
        majorTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.activity_change_beacon_info_major_input_layout));
        majorInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.activity_change_beacon_info_major_edit_text));
        minorTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.activity_change_beacon_info_minor_input_layout));
        minorInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.activity_change_beacon_info_minor_edit_text));
        childNameInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.child_name_text_input_layout));
        childNameInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.child_name_text_input_edit_text));
        childNatIdInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.child_code_text_input_layout));
        childNatIdInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.child_code_text_input_edit_text));
        childEmailIdInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.child_email_text_input_layout));
        childEmailInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.child_email_text_input_edit_text));
        childPhoneInputEditText = ((PhoneEditLayout) hasViews.findViewById(R.id.child_phone_text_input_edit_text));
        childAddressIdInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.child_address_text_input_layout));
        childAddressInputEditText = ((TextInputEditText) hasViews.findViewById(R.id.child_address_text_input_edit_text));
        generalInfoText = ((TextView) hasViews.findViewById(R.id.general_info_button_text));
        addressInfoText = ((TextView) hasViews.findViewById(R.id.address_info_button_text));
        beaconInfoText = ((TextView) hasViews.findViewById(R.id.beacon_info_button_text));
        qrCodeScanLayout = ((LinearLayout) hasViews.findViewById(R.id.qr_code_scan_layout));
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.root_main_layout));
        generalInfoLayout = ((LinearLayout) hasViews.findViewById(R.id.general_info_layout));
        addressInfoLayout = ((LinearLayout) hasViews.findViewById(R.id.address_info_layout));
        beaconInfoLayout = ((LinearLayout) hasViews.findViewById(R.id.beacon_info_layout));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.change_beacon_info_screen_progress_bar));
        selectAddressMapView = ((MapView) hasViews.findViewById(R.id.select_address_map_view));
        satelliteModeButton = ((ImageView) hasViews.findViewById(R.id.map_type_button));
        studentAvatar = ((SimpleDraweeView) hasViews.findViewById(R.id.child_avatar_view));
        uploadButton = ((LinearLayout) hasViews.findViewById(R.id.upload_button));
        avatarLayout = ((RelativeLayout) hasViews.findViewById(R.id.avatar_layout));
        View view_cleat_beacon_button = hasViews.findViewById(R.id.cleat_beacon_button);
        View view_scan_beacon_button = hasViews.findViewById(R.id.scan_beacon_button);
        View view_general_info_button = hasViews.findViewById(R.id.general_info_button);
        View view_beacon_info_button = hasViews.findViewById(R.id.beacon_info_button);
        View view_address_info_button = hasViews.findViewById(R.id.address_info_button);
        if (satelliteModeButton!= null) {
            satelliteModeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    mapTypeClick();
                }
            });
        }
        if (view_cleat_beacon_button!= null) {
            view_cleat_beacon_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clearBeaconInfo();
                }
            });
        }
        if (uploadButton!= null) {
            uploadButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    childAvatarViewClick();
                }
            });
        }
        if (view_scan_beacon_button!= null) {
            view_scan_beacon_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    scanBeaconsButtonClick();
                }
            });
        }
        if (view_general_info_button!= null) {
            view_general_info_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    generalInfoButtonClick();
                }
            });
        }
        if (view_beacon_info_button!= null) {
            view_beacon_info_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    beaconInfoButtonClick();
                }
            });
        }
        if (view_address_info_button!= null) {
            view_address_info_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addressInfoButtonClick();
                }
            });
        }
        if (qrCodeScanLayout!= null) {
            qrCodeScanLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    qrCodeScanClick();
                }
            });
        }
        if (childAddressInputEditText!= null) {
            childAddressInputEditText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addressInputLayoutClick();
                }
            });
        }
        // Must stay after all bindings; moving it earlier would let init() see null views.
        init();
    }

    /**
     * With no extras or no "studentModel" key, studentModel keeps its current value instead of
     * being cleared.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("studentModel")) {
                studentModel = ((ChildModel) extras_.getSerializable("studentModel"));
            }
        }
    }

    /**
     * Re-reads extras so a replacement intent updates studentModel.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Routes results by request code; any other code is ignored after the superclass has seen it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                onResult(resultCode, data);
                break;
            case 203:
                onResultCrop(resultCode, data);
                break;
            case 601:
                // A missing result intent or extras is replaced by an empty bundle, so each
                // address field below arrives as null instead of throwing.
                Bundle extras;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                } else {
                    extras = new Bundle();
                }
                // These keys must match what the launched screen puts in its result.
                String latitude = extras.getString("latitude");
                String longitude = extras.getString("longitude");
                String route = extras.getString("route");
                String locality = extras.getString("locality");
                String postal_code = extras.getString("postal_code");
                String street_number = extras.getString("street_number");
                String country = extras.getString("country");
                onResult(resultCode, latitude, longitude, route, locality, postal_code, street_number, country);
                break;
            case 701:
                // Same fallback as above: with no data the uuid is null and major and minor are 0.
                Bundle extras0;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras0 = data.getExtras();
                } else {
                    extras0 = new Bundle();
                }
                String uuid = extras0.getString("uuid");
                // getInt returns 0 for a missing key, so an absent major or minor cannot be told
                // apart from a real 0.
                int major = extras0 .getInt("major");
                int minor = extras0 .getInt("minor");
                onResult(resultCode, uuid, major, minor);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the launch intent; the constructor used decides which component receives the result
     * in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangeBeaconInfoActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ChangeBeaconInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChangeBeaconInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeBeaconInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Priority is support fragment, then platform fragment, then activity. A context that is
         * not an Activity falls back to startActivity, so requestCode is ignored and no result is
         * delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no options, so anything set in lastOptions is dropped here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Uses the same "studentModel" key that injectExtras_ reads; the model is stored as a
         * Serializable extra.
         */
        public ChangeBeaconInfoActivity_.IntentBuilder_ studentModel(ChildModel studentModel) {
            return super.extra("studentModel", studentModel);
        }

    }

}
