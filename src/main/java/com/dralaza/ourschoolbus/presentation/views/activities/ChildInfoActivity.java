/*
 * Shows one child's profile, driver details and beacon details, and lets the user change the
 * avatar, mark the child absent for a date range, or delete the child. AndroidAnnotations binds
 * the views and then calls init, which creates the presenter and requests data. The presenter
 * answers through the IChildInfoActivity callbacks such as setChildInfo, setPresentStatus and
 * showProgress. Confirmation dialogs all report to positiveButtonClicked, which tells them apart
 * by tag string. An avatar change runs as a chain: camera permission, the photo dialog, the image
 * picker, an optional storage-permission prompt, the cropper, and finally the presenter.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.presenters.ChildInfoActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildInfoActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildInfoActivity;
import com.dralaza.ourschoolbus.presentation.views.popup.SelectDateRangeDialog;
import com.dralaza.ourschoolbus.utils.ChangeProfilePhotoDialogFragment_;
import com.dralaza.ourschoolbus.utils.DateUtils;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.interfaces.IChangeProfilePhotoCallBack;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_child_info)
public class ChildInfoActivity extends BaseActivity implements IChildInfoActivity, IInformationDialogFragmentCallBack, IChangeProfilePhotoCallBack {

    @ViewById(R.id.child_avatar_view)
    SimpleDraweeView childAvatarView;

    @ViewById(R.id.child_name_text_view)
    TextView childNameTextView;

    @ViewById(R.id.child_nat_id_text_view)
    TextView childNatIdTextView;

    @ViewById(R.id.child_email_text_view)
    TextView childEmailTextView;

    @ViewById(R.id.child_phone_text_view)
    TextView childPhoneTextView;

    @ViewById(R.id.child_address_text_view)
    TextView childAddressTextView;

    @ViewById(R.id.child_school_text_view)
    TextView childSchoolTextView;

    @ViewById(R.id.child_beacon_uuid_text_view)
    TextView childBeaconUuidTextView;

    @ViewById(R.id.child_beacon_major_text_view)
    TextView childBeaconMajorTextView;

    @ViewById(R.id.child_beacon_minor_text_view)
    TextView childBeaconMinorTextView;

    @ViewById(R.id.child_info_name_layout)
    LinearLayout nameLayout;

    @ViewById(R.id.child_info_natid_layout)
    LinearLayout natIdLayout;

    @ViewById(R.id.child_info_email_layout)
    LinearLayout emailLayout;

    @ViewById(R.id.child_info_phone_layout)
    LinearLayout phoneLayout;

    @ViewById(R.id.child_info_address_layout)
    LinearLayout addressLayout;

    @ViewById(R.id.child_info_school_layout)
    LinearLayout schoolLayout;

    @ViewById(R.id.child_info_uuid_layout)
    LinearLayout uuidLayout;

    @ViewById(R.id.child_info_major_layout)
    LinearLayout majorLayout;

    @ViewById(R.id.child_info_minor_layout)
    LinearLayout minorLayout;

    @ViewById(R.id.child_info_beacon_layout)
    LinearLayout beaconsLayout;

    @ViewById(R.id.driver_name_text_view)
    TextView driverNameTextView;

    @ViewById(R.id.driver_phone_text_view)
    TextView driverPhoneTextView;

    @ViewById(R.id.driver_number_text_view)
    TextView driverBusNumberTextView;

    @ViewById(R.id.driver_name_layout)
    LinearLayout driverNameLayout;

    @ViewById(R.id.driver_phone_layout)
    LinearLayout driverPhoneLayout;

    @ViewById(R.id.driver_number_layout)
    LinearLayout driverBusNumberLayout;

    @ViewById(R.id.driver_info_layout)
    LinearLayout driverInfoLayout;


    @ViewById(R.id.child_info_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.child_present_status_text_view)
    TextView presentSwitchTextView;

    @ViewById(R.id.present_child_switch_button)
    Switch presentSwitchButton;

    @ViewById(R.id.absent_info_layout)
    RelativeLayout absentInfoLayout;

    @ViewById(R.id.child_absent_from_text_view)
    TextView fromDateTextView;

    @ViewById(R.id.child_absent_until_text_view)
    TextView untilDateTextView;

    /**
     * The id comes from the launching intent and is converted to a String each time it is passed
     * to the presenter.
     */
    @Extra
    int studentId;

    private IChildInfoActivityPresenter presenter;
    private ActionBar actionBar;
    
    /**
     * This is set only when the picked image needs the storage permission, so
     * onRequestPermissionsResult can resume with the same image after the prompt.
     */
    private Uri mCropImageUri;


    @AfterViews
    void init() {
        presenter = new ChildInfoActivityPresenterImpl();
        presenter.init(this);

        actionBar = getSupportActionBar();

        assert actionBar != null;

        // Enabling home-as-up makes the toolbar show the android.R.id.home item, which
        // onOptionsItemSelected handles by finishing the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        presenter.getChildInfo(String.valueOf(studentId));
        presenter.getPresentStatus();
    }

    @Click(R.id.child_info_beacon_button)
    void beaconButtonClick() {
        presenter.moveChangeBeaconInfo();
    }

    @Click(R.id.child_avatar_view)
    void childAvatarViewClick() {
        // The photo dialog opens only if the camera permission is granted; on denial the
        // subscriber does nothing. The dialog reports back through removePhoto and uploadPhoto.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        ChangeProfilePhotoDialogFragment_.builder().build()
                                .setCallBack(this)
                                .show(getSupportFragmentManager(), "change_avatar_dialog");
                    }
                });
    }

    @CheckedChange(R.id.present_child_switch_button)
    void checkedChangePresentButton(boolean isChecked) {
        // isPressed is true only for a toggle made by the user. Without this check, the setChecked
        // call inside setPresentStatus would fire this listener again and resend the absence to
        // the presenter whenever data is loaded.
        if (presentSwitchButton.isPressed()) {
            if (isChecked) {
                // Turning the switch on marks the child absent for today alone: from and until are
                // both the current date.
                String currentDay = DateUtils.getCurrentDate();
                presenter.setAbsentDateRange(currentDay, currentDay);
            } else {
                presenter.clearAbsentDateRange();
            }
            setPresentStatus(isChecked);

        }
    }

    @Click(R.id.child_select_absent_date_button)
    void setupAbsentRangeDateClick() {
        // The dialog is prefilled from the two date text views, so it opens on the range shown on
        // screen. Picking a range updates the presenter and the views at once.
        new SelectDateRangeDialog(ChildInfoActivity.this)
                .setRange(fromDateTextView.getText().toString(), untilDateTextView.getText().toString())
                .setCallBack((fromDate, untilDate) -> {
                    presenter.setAbsentDateRange(fromDate, untilDate);
                    fromDateTextView.setText(fromDate);
                    untilDateTextView.setText(untilDate);
                    absentInfoLayout.setVisibility(View.VISIBLE);
                })
                .showDialog();
    }

    @Click(R.id.clear_date_button)
    void clearDateRangeClick() {
        // The tag "clear_dialog" routes the positive button to the branch in positiveButtonClicked
        // that hides the range and clears it in the presenter.
        displayDialog("", getString(R.string.clear_absent_date_text), getString(R.string.remove_text), getString(R.string.cancel_text), "clear_dialog", this);
    }

    public void onSelectImageClick() {
        // The chooser result comes back to onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // check specifically that we have permissions to read external storage
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions
                mCropImageUri = imageUri;
                // The picked URI is kept across the permission prompt because the answer arrives
                // in onRequestPermissionsResult. Request code 0 identifies that prompt. The NewApi
                // suppression covers this API 23 call.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The parsed result is needed for both the success URI and the error message.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Only the cropped image's URI is handed to the presenter; the upload and any
                // later view update are left to it.
                presenter.setStudentPhoto(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read because a single permission was requested. The
        // length check covers an interrupted request, which Android reports with empty arrays.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop is a 1:1 oval with guidelines, single-touch gestures and up to 8x zoom. Its
        // result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(false)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .setMaxZoom(8)
                .setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setShowCropOverlay(true)
                .start(this);
    }

    @Override
    public void showProgress() {
        // The whole content is hidden while loading, so nothing can be tapped until hideProgress
        // restores it.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The child info is requested again whenever the activity returns to the foreground, for
        // example after the crop activity closes, so the screen shows any changes made elsewhere.
        presenter.getChildInfo(String.valueOf(studentId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.child_delete_menu, menu);
        return true;
    }

    @Override
    public void showDeleteConfirmationPopup(String title, String message) {
        displayDialog(title, message, getString(R.string.remove_text), getString(R.string.cancel_text), "confirmation_dialog", this);
    }

    @Override
    public void setupStudentPhoto(Uri url) {
        // Fresco's memory and disk caches are cleared so that a URI already cached is loaded
        // again, instead of showing the old image for the same address.
        Fresco.getImagePipeline().clearCaches();
        childAvatarView.setImageURI(url);
    }

    @Override
    public void setPresentStatus(boolean isPresent) {
        presentSwitchButton.setChecked(isPresent);
        // The label is chosen from isPresent: true shows the absent_text string, false shows
        // present_text.
        presentSwitchTextView.setText(isPresent ? getString(R.string.absent_text) : getString(R.string.present_text));
    }

    @Override
    public void clearExcludeDate() {
        absentInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void setAbsentRange(ChildModel childInfo) {
        // Both dates must be non-null for the range to appear. If either is missing, the layout's
        // visibility is left as it was rather than hidden.
        if (childInfo.getExcludedFrom() != null && childInfo.getExcludedUntil() != null) {
            absentInfoLayout.setVisibility(View.VISIBLE);
            fromDateTextView.setText(childInfo.getExcludedFrom());
            untilDateTextView.setText(childInfo.getExcludedUntil());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is true for the two items handled here; any other item defers to the
        // superclass.
        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_del:
                // The child is not removed here. deleteChildConfirmed is reached only from the
                // positive button of the "confirmation_dialog".
                presenter.deleteChild();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public void setChildInfo(ChildModel childInfo) {
        actionBar.setTitle(childInfo.getName());
        // A text row is shown only when its value is non-null and non-empty. For example, email ""
        // hides the email row. Texts are still set below even when their row is hidden.
        nameLayout.setVisibility(childInfo.getName() != null && !childInfo.getName().isEmpty() ? View.VISIBLE : View.GONE);
        natIdLayout.setVisibility(childInfo.getNationalId() != null && !childInfo.getNationalId().isEmpty() ? View.VISIBLE : View.GONE);
        emailLayout.setVisibility(childInfo.getEmail() != null && !childInfo.getEmail().isEmpty() ? View.VISIBLE : View.GONE);
        phoneLayout.setVisibility(childInfo.getPhone() != null && !childInfo.getPhone().isEmpty() ? View.VISIBLE : View.GONE);
        addressLayout.setVisibility(childInfo.getAddress() != null && !childInfo.getAddress().isEmpty() ? View.VISIBLE : View.GONE);
        schoolLayout.setVisibility(childInfo.getSchoolName() != null && !childInfo.getSchoolName().isEmpty() ? View.VISIBLE : View.GONE);
        uuidLayout.setVisibility(childInfo.getBeconUuid() != null && !childInfo.getBeconUuid().isEmpty() ? View.VISIBLE : View.GONE);

        driverNameLayout.setVisibility(childInfo.getDriverName() != null && !childInfo.getDriverName().isEmpty() ? View.VISIBLE : View.GONE);
        driverPhoneLayout.setVisibility(childInfo.getDriverPhone() != null && !childInfo.getDriverPhone().isEmpty() ? View.VISIBLE : View.GONE);
        driverBusNumberLayout.setVisibility(childInfo.getBusNumber() != null && !childInfo.getBusNumber().isEmpty() ? View.VISIBLE : View.GONE);
        
        // For the numeric beacon fields, 0 means no value. With major 0 and minor 5, only the
        // minor row shows, and the beacon section stays visible.
        majorLayout.setVisibility(childInfo.getBeaconMajor() != 0 ? View.VISIBLE : View.GONE);
        minorLayout.setVisibility(childInfo.getBeaconMinor() != 0 ? View.VISIBLE : View.GONE);

        // The beacon section is visible exactly when at least one of its uuid, major or minor rows
        // is visible.
        beaconsLayout.setVisibility(((childInfo.getBeconUuid() != null  && !childInfo.getBeconUuid().isEmpty()) || childInfo.getBeaconMajor() != 0 || childInfo.getBeaconMinor() != 0) ? View.VISIBLE : View.GONE);

        // The driver section follows the same rule: it appears when any of the name, phone or
        // bus-number rows has a value.
        driverInfoLayout.setVisibility(((childInfo.getDriverName() != null  && !childInfo.getDriverName().isEmpty())
                || (childInfo.getDriverPhone() != null && !childInfo.getDriverPhone().isEmpty())
                || (childInfo.getBusNumber() != null && !childInfo.getBusNumber().isEmpty())) ? View.VISIBLE : View.GONE);

        childNameTextView.setText(childInfo.getName());
        childNatIdTextView.setText(childInfo.getNationalId());
        childEmailTextView.setText(childInfo.getEmail());
        // The phone_code_971 string is prepended to the number. A null phone would render as the
        // text "null", but its row is already hidden by the check above.
        childPhoneTextView.setText(getString(R.string.phone_code_971) + childInfo.getPhone());
        childAddressTextView.setText(childInfo.getAddress());
        childSchoolTextView.setText(childInfo.getSchoolName());
        childBeaconUuidTextView.setText(childInfo.getBeconUuid());
        childBeaconMajorTextView.setText(String.valueOf(childInfo.getBeaconMajor()));
        childBeaconMinorTextView.setText(String.valueOf(childInfo.getBeaconMinor()));
        // NetworkUtils builds the avatar URI from the child's image id with the "medium" argument.
        childAvatarView.setImageURI(NetworkUtils.getPhotoById(this,childInfo.getImageId(),"medium"));

        driverNameTextView.setText(childInfo.getDriverName());
        driverPhoneTextView.setText(getString(R.string.phone_code_971) + childInfo.getDriverPhone());
        driverBusNumberTextView.setText(childInfo.getBusNumber());

        // The absent range is applied last; it can only reveal the range layout, never hide it.
        setAbsentRange(childInfo);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // This dialog has no negative button, and its OK closes the activity through the
        // "info_dialog" tag.
        displayDialog(title, message, getString(R.string.ok_text), null, "info_dialog", this);
    }

    @Override
    public void positiveButtonClicked(String tag) {
        // The tag identifies which dialog was confirmed; a null tag or an unknown tag does
        // nothing.
        if (tag != null) {
            if (tag.equals("info_dialog")) {
                finish();
            } else if (tag.equals("confirmation_dialog")) {
                presenter.deleteChildConfirmed();
            } else if (tag.equals("clear_dialog")) {
                // The range is hidden locally at once rather than waiting for the presenter to
                // call clearExcludeDate.
                absentInfoLayout.setVisibility(View.GONE);
                presenter.clearAbsentDateRange();
            }
        }
    }

    /**
     * Cancelling any dialog leaves all state unchanged.
     */
    @Override
    public void negativeButtonClicked(String tag) {
    }

    @Override
    public void removePhoto() {
        // This is called by the photo dialog opened in childAvatarViewClick; deleting the photo is
        // left to the presenter.
        presenter.deletePhoto();
    }

    @Override
    public void uploadPhoto() {
        // An upload request from the photo dialog starts the pick-and-crop chain that ends in
        // onActivityResult.
        onSelectImageClick();
    }
}
