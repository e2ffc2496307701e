/*
 * Lets a signed-in user edit name, email and phone and, for the driver role only, change the
 * profile photo. The activity is a passive view: edits and saves go to the presenter, which
 * reports back through the view methods such as the field errors, progress, the info dialog and
 * isShowDoneButton. The visibility of the toolbar's done item doubles as the unsaved-changes flag
 * that back and up navigation check before leaving. A photo change runs pick, an optional
 * storage-permission request, an oval crop, then a hand-off to the presenter, with mCropImageUri
 * carrying the picked image across the permission prompt.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.presenters.EditUserProfileActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IEditUserProfileActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IEditUserProfileActivity;
import com.dralaza.ourschoolbus.utils.ChangeProfilePhotoDialogFragment_;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.interfaces.IChangeProfilePhotoCallBack;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_user_profile)
public class EditUserProfileActivity extends BaseActivity implements IEditUserProfileActivity, IInformationDialogFragmentCallBack, IChangeProfilePhotoCallBack {
    private static final String TAG = "EditUserProfileActivity";

    /**
     * Comes in the launching intent; init hands it to the presenter and fills the fields from it,
     * so it must not be null when the screen opens.
     */
    @Extra
    protected APIUserModel apiUserModel;

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.edit_profile_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.name_text_input_layout)
    TextInputLayout nameTextInputLayout;
    @ViewById(R.id.name_text_input_edit_text)
    TextInputEditText nameEditText;
    @ViewById(R.id.email_text_input_layout)
    TextInputLayout emailTextInputLayout;
    @ViewById(R.id.email_text_input_edit_text)
    TextInputEditText emailEditText;
    @ViewById(R.id.driver_avatar_layout)
    RelativeLayout driverAvatarLayout;
    @ViewById(R.id.driver_avatar_view)
    SimpleDraweeView driverAvatarView;
    @ViewById(R.id.phone_text_input_edit_text)
    PhoneEditLayout phoneEditText;


    private IEditUserProfileActivityPresenter presenter;
    /**
     * Kept from onCreateOptionsMenu and null until the toolbar menu exists, which is why
     * isShowDoneButton checks it.
     */
    private Menu menu;
    /** The picked image while the storage permission is asked for. */
    private Uri mCropImageUri;

    @AfterViews
    void init() {
        presenter = new EditUserProfileActivityPresenterImpl();
        presenter.init(this);
        presenter.setAPIUserModel(apiUserModel);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.profile_text));
        setUserInfo(apiUserModel);
    }


    @Click(R.id.driver_avatar_view)
    void driverAvatarViewClick() {
        // Registers this activity as the dialog's IChangeProfilePhotoCallBack, so the dialog's
        // choices come back to removePhoto and uploadPhoto here.
        ChangeProfilePhotoDialogFragment_.builder().build().setCallBack(this).show(getSupportFragmentManager(), "change_avatar_dialog");
    }

    @Override
    public void showProgress() {
        // Swaps the whole form for the spinner so no field can be edited while the presenter is
        // busy; hideProgress reverses both.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(String errorMessage) {

    }

    @Override
    public void onBackPressed() {
        // The done item is shown only while the presenter reports edits through isShowDoneButton,
        // so its visibility decides whether to ask before leaving. Yes saves through
        // saveUserProfile and leaves closing to the success dialog; no discards the edits and
        // closes.
        if (menu.findItem(R.id.action_done).isVisible()) {
            showInformationDialog("", getString(R.string.save_changes_text), getString(R.string.yes), getString(R.string.no), (dialog, which) -> saveUserProfile(), (dialog, which) -> {
                dialog.dismiss();
                EditUserProfileActivity.this.finish();
            });
        } else {
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.done_menu, menu);
        // Stored for the visibility checks in back, up and isShowDoneButton; the done item starts
        // hidden because nothing has been edited yet.
        this.menu = menu;
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow enabled in init, which follows the same ask-before-leaving rule
            // as onBackPressed.
            case android.R.id.home:
                if (menu.findItem(R.id.action_done).isVisible()) {
                    showInformationDialog("", getString(R.string.save_changes_text), getString(R.string.yes), getString(R.string.no), (dialog, which) -> saveUserProfile(), (dialog, which) -> {
                        dialog.dismiss();
                        EditUserProfileActivity.this.finish();
                    });
                } else {
                    finish();
                }
                return true;
            case R.id.action_done:
                Log.e(TAG, "onOptionsItemSelected: -----> [DONE]");
                // Sends the trimmed name and email with the phone code and number as the phone
                // layout returns them; field problems are shown through the set…Error methods.
                presenter.saveProfileChanges(nameEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), phoneEditText.getPhoneCode(), phoneEditText.getPhoneNumber());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // On success this is the callback, so OK on "info_dialog" goes to positiveButtonClicked,
        // which closes the screen. A failure dialog's OK only dismisses it and the edits stay.
        displayDialog(title,
                message,
                getString(R.string.ok_text),
                null,
                "info_dialog", isSuccess ? this : null);
    }

    @Override
    public void setEmailError(String errorMessage) {
        emailTextInputLayout.setError(errorMessage);
    }


    @Override
    public void setupUserPhoto(Uri uri) {
        // Clears Fresco's caches first, so a new photo stored under an unchanged URI is fetched
        // again instead of the stale cached image being shown.
        Fresco.getImagePipeline().clearCaches();
        driverAvatarView.setImageURI(uri);

    }

    @Override
    public void setUserInfo(APIUserModel userInfo) {
        // Fields are filled from the model as given; a null name or email leaves that field empty.
        nameEditText.setText(userInfo.getName());
        emailEditText.setText(userInfo.getEmail());
        phoneEditText.setPhoneCode(userInfo.getPhone_code());
        phoneEditText.setPhoneNumber(userInfo.getPhone_number());

        DataManager dataManager = new DataManager(this);

        // Only the "driver" role stored in DataManager shows a photo; any other role, or none
        // stored, hides the avatar block entirely so it cannot be tapped to open the photo dialog.
        if ("driver".equals(dataManager.getUserRole())) {
            driverAvatarView.setImageURI(NetworkUtils.getPhotoById(this, userInfo.getImageId(), "medium"));
        } else {
            driverAvatarLayout.setVisibility(View.GONE);
        }


    }


    /**
     * These getters hand the raw field widgets out through the view interface instead of just
     * their text.
     */
    @Override
    public EditText getEmail() {
        return emailEditText;
    }

    @Override
    public void setNameError(String message) {
        nameTextInputLayout.setError(message);
    }

    @Override
    public EditText getPhone() {
        // Returns the number field inside PhoneEditLayout, not the layout itself.
        return phoneEditText.getPhoneNumberEditText();
    }

    @Override
    public EditText getName() {
        return nameEditText;
    }

    @Override
    public void setPhoneError(String message) {
        phoneEditText.showError(message);
    }

    @Override
    public void isShowDoneButton(final boolean show) {
        // The presenter may call this before onCreateOptionsMenu has run; the call is then dropped
        // and the item keeps the hidden state set there.
        if (menu != null) {
            menu.findItem(R.id.action_done).setVisible(show);
        }
    }

    @Override
    public TextInputLayout getNameInputLayout() {
        return nameTextInputLayout;
    }

    @Override
    public TextInputLayout getEmailInputLayout() {
        return emailTextInputLayout;
    }

    @Override
    public TextInputLayout getPhoneInputLayout() {
        return phoneEditText.getPhoneNumberInputLayout();
    }


    @Override
    public void positiveButtonClicked(String tag) {
        // Tags other than "info_dialog", and a null tag, are ignored.
        if (tag != null && tag.equals("info_dialog")) {
            finish();
        }
    }

    @Override
    public void negativeButtonClicked(String tag) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image may need storage permission before it can be read. If it does, the crop
        // starts once the permission is granted (onRequestPermissionsResult).
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // For API >= 23 we need to check specifically that we have permissions to read external storage,
            //but we don't know if we need to for the URI so the simplest is to try open the stream and see if we get error.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // When a request is needed, request code 0 is what onRequestPermissionsResult matches
            // to resume with the parked URI.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions
                mCropImageUri = imageUri;
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // Success hands the cropped image's URI to the presenter; the library's error code shows a
        // toast with the error, and any other result, such as a cancel, is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                presenter.setDriverPhoto(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage permission asked for a picked image: once granted, that image's crop starts.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A denied or empty result does nothing, so the user has to pick again; mCropImageUri
            // stays set but is read only after a later grant.
            startCropImageActivity(mCropImageUri);
        }
    }

    public void onSelectImageClick() {
        // Opens the library's image chooser; its result arrives in onActivityResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Square 1:1 crop drawn as an oval with guidelines, single-touch only and zoom capped at
        // 8x; the result returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(false)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1,1)
                .setMaxZoom(8)
                .setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setShowCropOverlay(true)
                .start(this);
    }


    private void showInformationDialog(String title, String message,
                                       String posButtonText,
                                       String negButtonText,
                                       DialogInterface.OnClickListener positiveButton,
                                       DialogInterface.OnClickListener negativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot dismiss it and the user must choose one
        // of the two buttons.
        builder.setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negButtonText, negativeButton);

        builder.setPositiveButton(posButtonText, positiveButton);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveUserProfile() {
        // Unlike the done-item path, this also trims the phone code and number before handing all
        // four values to the presenter.
        presenter.saveProfileChanges(nameEditText.getText().toString().trim(), emailEditText.getText().toString().trim(),
                phoneEditText.getPhoneCode().trim(), phoneEditText.getPhoneNumber().trim());
    }

    @Override
    public void removePhoto() {
        presenter.deletePhoto();
    }

    @Override
    public void uploadPhoto() {
        // Starts the pick, permission and crop chain that ends in presenter.setDriverPhoto.
        onSelectImageClick();
    }

}
