package com.dralaza.ourschoolbus.presentation.views.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChildInfoActivity_
  extends ChildInfoActivity
  implements HasViews, OnViewChangedListener
{

  public final static String STUDENT_ID_EXTRA = "studentId";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swap in this activity's notifier so the registration in init_ lands on it, then restore the
    // previous one so objects created later do not register here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so studentId is already read from the intent when the parent's
    // onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after the notifier is restored; this call fires onViewChanged, which binds the view
    // fields and then calls init().
    setContentView(R.layout.activity_child_info);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(
      int layoutResID) {
    // Every setContentView variant notifies, so the view fields are rebound and init() runs again
    // on each call.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(
      View view,
      ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(
      View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  /**
   * Fields stay null when an id is missing from the layout. Click listeners are attached only to
   * views that exist.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    progressBar = ((ProgressBar) hasViews.findViewById(R.id.child_info_screen_progress_bar));
    childNameTextView = ((TextView) hasViews.findViewById(R.id.child_name_text_view));
    childNatIdTextView = ((TextView) hasViews.findViewById(R.id.child_nat_id_text_view));
    childEmailTextView = ((TextView) hasViews.findViewById(R.id.child_email_text_view));
    childPhoneTextView = ((TextView) hasViews.findViewById(R.id.child_phone_text_view));
    childAddressTextView = ((TextView) hasViews.findViewById(R.id.child_address_text_view));
    childSchoolTextView = ((TextView) hasViews.findViewById(R.id.child_school_text_view));
    childBeaconUuidTextView = ((TextView) hasViews.findViewById(R.id.child_beacon_uuid_text_view));
    childBeaconMajorTextView = ((TextView) hasViews.findViewById(R.id.child_beacon_major_text_view));
    childBeaconMinorTextView = ((TextView) hasViews.findViewById(R.id.child_beacon_minor_text_view));
    mainLayout = ((LinearLayout) hasViews.findViewById(R.id.root_main_layout));
    childAvatarView = ((SimpleDraweeView) hasViews.findViewById(R.id.child_avatar_view));
    nameLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_name_layout));
    natIdLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_natid_layout));
    enailLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_email_layout));
    phoneLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_phone_layout));
    addressLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_address_layout));
    schoolLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_school_layout));
    beaconsLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_beacon_layout));
    uuidLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_uuid_layout));
    majorLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_major_layout));
    minorLayout = ((LinearLayout) hasViews.findViewById(R.id.child_info_minor_layout));
    fromDateTextView = ((TextView) hasViews.findViewById(R.id.child_absent_from_text_view));
    untilDateTextView = ((TextView) hasViews.findViewById(R.id.child_absent_until_text_view));
    absentInfoLayout = ((RelativeLayout) hasViews.findViewById(R.id.absent_info_layout));
    presentSwitchButton = ((Switch) hasViews.findViewById(R.id.present_child_switch_button));
    presentSwitchTextView = ((TextView) hasViews.findViewById(R.id.child_present_status_text_view));
    driverInfoLayout = ((LinearLayout) hasViews.findViewById(R.id.driver_info_layout));
    driverNameLayout = ((LinearLayout) hasViews.findViewById(R.id.driver_name_layout));
    driverNameTextView = ((TextView) hasViews.findViewById(R.id.driver_name_text_view));
    driverPhoneLayout = ((LinearLayout) hasViews.findViewById(R.id.driver_phone_layout));
    driverPhoneTextView = ((TextView) hasViews.findViewById(R.id.driver_phone_text_view));
    driverBusNumberLayout = ((LinearLayout) hasViews.findViewById(R.id.driver_number_layout));
    driverBusNumberTextView = ((TextView) hasViews.findViewById(R.id.driver_number_text_view));
    View view_activity_child_info_beacon_button = hasViews.findViewById(R.id.activity_child_info_beacon_button);
    View view_absent_date_setup_button = hasViews.findViewById(R.id.absent_date_setup_button);
    View view_clear_absent_date_range = hasViews.findViewById(R.id.clear_absent_date_range);
    if (view_activity_child_info_beacon_button!= null) {
      view_activity_child_info_beacon_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          beaconButtonClick();
        }
      }
      );
    }
    if (childAvatarView!= null) {
      childAvatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          childAvatarViewClick();
        }
      }
      );
    }
    if (view_absent_date_setup_button!= null) {
      view_absent_date_setup_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setupAbsentRangeDateClick();
        }
      }
      );
    }
    if (view_clear_absent_date_range!= null) {
      view_clear_absent_date_range.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clearDateRangeClick();
        }
      }
      );
    }
    if (presentSwitchButton!= null) {
      presentSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          checkedChangePresentButton(isChecked);
        }
      }
      );
    }
    // Called last, so every field above is bound before init() uses it.
    init();
  }

  /**
   * studentId keeps its current value when there are no extras or the "studentId" key is absent.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("studentId")) {
        studentId = extras_.getInt("studentId");
      }
    }
  }

  /**
   * Re-reads studentId from the new intent but does not rerun init(), so views already shown are
   * not refreshed here.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Builds the intent that opens this activity. The studentId extra uses the same key that
   * injectExtras_ reads.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ChildInfoActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, ChildInfoActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ChildInfoActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), ChildInfoActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * A support fragment is tried first, then a platform fragment, then an Activity context. Any
     * other context can only start the activity, so no result is delivered to requestCode.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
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
      // Returned so the caller can chain a transition on the starting context.
      return new PostActivityStarter(context);
    }

    public ChildInfoActivity_.IntentBuilder_ studentId(int studentId) {
      return super.extra("studentId", studentId);
    }

  }

}
