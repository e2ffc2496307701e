/*
 * Displays a user's profile: name, email, phone and, unless the role is parent, an avatar. It also
 * offers an edit action in the options menu. init creates a UserProfileInfoFragmentPresenterImpl
 * and binds the fragment to it. Each onResume asks that presenter for the profile, which comes
 * back through setUserProfileInfo. The progress calls swap the content layout for the spinner and
 * back, and messages arrive through showInfoDialog. The map activity's presenter is injected
 * through setActivityPresenter, which returns this fragment so the caller can use the result as
 * the fragment.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.presenters.UserProfileInfoFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IUserProfileInfoFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IUserProfileInfoFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_profile_info)
public class UserProfileInfoFragment extends Fragment implements IUserProfileInfoFragment {
    /**
     * Log tag for this class's log calls.
     */
    private static final String TAG = "UserProfileInfoFragment";
    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.user_profile_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.driver_avatar_layout)
    RelativeLayout driverAvatarLayout;
    @ViewById(R.id.driver_avatar_view)
    SimpleDraweeView driverAvatarView;
    @ViewById(R.id.user_name_text_view)
    TextView userNameTextView;
    @ViewById(R.id.user_email_text_view)
    TextView userEmailTextView;
    @ViewById(R.id.user_phone_text_view)
    TextView userPhoneTextView;

    /**
     * Stays null until setActivityPresenter is called from outside.
     */
    private IMainMapActivityPresenter activityPresenter;
    private IUserProfileInfoFragmentPresenter presenter;


    @AfterViews
    void init() {
        presenter = new UserProfileInfoFragmentPresenterImpl();
        presenter.init(this);
        // Without this, the fragment's onCreateOptionsMenu is not called and the edit item from
        // user_profile_menu never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.getUserProfileInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_edit is handled here: it puts the presenter into edit mode and returns true
        // to consume the event. Any other item falls through to the superclass.
        boolean result;
        if (item.getItemId() == R.id.action_edit) {
            presenter.enableEditMode();
            Log.e(TAG, "onOptionsItemSelected: -----> [EDIT]");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter presenter) {
        // Stores the presenter and returns this fragment, so setting the presenter and obtaining
        // the fragment can happen in one call.
        activityPresenter = presenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserProfileInfo(@NonNull APIUserModel model) {
        // The role is read from a new DataManager on every call. A role of exactly "parent" hides
        // the avatar block. Any other role, null included, loads the medium-size photo for
        // model.getImageId().
        if ("parent".equals(new DataManager(getActivity()).getUserRole()))
            driverAvatarLayout.setVisibility(View.GONE);
        else {
            Uri photoUri = NetworkUtils.getPhotoById(getActivity(), model.getImageId(), "medium");
            driverAvatarView.setImageURI(photoUri);
        }
        userNameTextView.setText(model.getName());
        userEmailTextView.setText(model.getEmail());
        String phoneNumber;
        // Both parts present gives "+" + code + number; for example code "971" and number
        // "501234567" give "+971501234567". A number without a code gets the phone_code_971 string
        // resource as the prefix, and no number shows nothing.
        if (model.getPhone_code() != null && model.getPhone_number() != null) {
            phoneNumber = "+" + model.getPhone_code() + model.getPhone_number();
        } else {
            phoneNumber = model.getPhone_number() != null ? getString(R.string.phone_code_971) + model.getPhone_number() : "";
        }
        userPhoneTextView.setText(phoneNumber);
    }

    @Override
    public void showInfoDialog(@NonNull String title, @NonNull String message) {
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .build()
                .show(getActivity().getSupportFragmentManager(), "info_dialog");
    }

    /**
     * Releases the presenter created in init before the superclass's destroy.
     */
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
