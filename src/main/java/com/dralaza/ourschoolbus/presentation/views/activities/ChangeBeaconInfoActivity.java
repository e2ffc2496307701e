/*
 * Screen for editing an existing child's profile or registering a new one, split into three tabs
 * (general details, beacon identifiers, home address with a map). The presenter does validation
 * and saving: it reads the fields through the getters here and reports back through the error
 * setters, dialogs and map methods. Shared state ties the handlers together. The visibility of the
 * done menu item acts as the unsaved-changes flag for back, home and tab switches. The latitude
 * and longitude strings collect the chosen position, and mCropImageUri holds the avatar image. The
 * @AfterViews init creates the presenter and fills the fields. The map arrives later in
 * onMapReady, and the menu in onCreateOptionsMenu, so code touching either checks for null.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.presenters.ChangeBeaconInfoActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChangeBeaconInfoActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangeBeaconInfoActivity;
import com.dralaza.ourschoolbus.utils.ChangeProfilePhotoDialogFragment_;
import com.dralaza.ourschoolbus.utils.interfaces.IChangeProfilePhotoCallBack;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_beacon_info)
public class ChangeBeaconInfoActivity extends BaseActivity implements IChangeBeaconInfoActivity,
        IInformationDialogFragmentCallBack, OnMapReadyCallback, IChangeProfilePhotoCallBack {

    /**
     * Request code for the address search screen. Its result is routed to the onResult overload
     * bound to this code, which reads the address parts from the extras.
     */
    private final static int ADDRESS_REQUEST_CODE = 601;
    /**
     * Request code bound to the beacon onResult overload, which copies the uuid, major and minor
     * extras into the three beacon fields.
     */
    private final static int BEACON_REQUEST_CODE = 701;

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.general_info_layout)
    LinearLayout generalInfoLayout;

    @ViewById(R.id.beacon_info_layout)
    LinearLayout beaconInfoLayout;

    @ViewById(R.id.address_info_layout)
    LinearLayout addressInfoLayout;

    @ViewById(R.id.general_info_button_text)
    TextView generalInfoText;

    @ViewById(R.id.beacon_info_button_text)
    TextView beaconInfoText;

    @ViewById(R.id.address_info_button_text)
    TextView addressInfoText;

    @ViewById(R.id.change_beacon_info_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.child_address_text_input_layout)
    TextInputLayout childAddressIdInputLayout;

    @ViewById(R.id.child_address_text_input_edit_text)
    TextInputEditText childAddressInputEditText;

    @ViewById(R.id.child_name_text_input_layout)
    TextInputLayout childNameInputLayout;

    @ViewById(R.id.child_name_text_input_edit_text)
    TextInputEditText childNameInputEditText;

    @ViewById(R.id.child_code_text_input_layout)
    TextInputLayout childNatIdInputLayout;

    @ViewById(R.id.child_code_text_input_edit_text)
    TextInputEditText childNatIdInputEditText;

    @ViewById(R.id.child_email_text_input_layout)
    TextInputLayout childEmailIdInputLayout;

    @ViewById(R.id.child_email_text_input_edit_text)
    TextInputEditText childEmailInputEditText;

    @ViewById(R.id.child_phone_text_input_edit_text)
    PhoneEditLayout childPhoneInputEditText;

    @ViewById(R.id.qr_code_scan_layout)
    LinearLayout qrCodeScanLayout;

    @ViewById(R.id.activity_change_beacon_info_uuid_input_layout)
    TextInputLayout uuidTextInputLayout;

    @ViewById(R.id.activity_change_beacon_info_uuid_edit_text)
    TextInputEditText uuidInputEditText;

    @ViewById(R.id.activity_change_beacon_info_major_input_layout)
    TextInputLayout majorTextInputLayout;

    @ViewById(R.id.activity_change_beacon_info_major_edit_text)
    TextInputEditText majorInputEditText;

    @ViewById(R.id.activity_change_beacon_info_minor_input_layout)
    TextInputLayout minorTextInputLayout;

    @ViewById(R.id.activity_change_beacon_info_minor_edit_text)
    TextInputEditText minorInputEditText;

    @ViewById(R.id.avatar_layout)
    RelativeLayout avatarLayout;

    @ViewById(R.id.child_avatar_view)
    SimpleDraweeView studentAvatar;

    @ViewById(R.id.upload_button)
    LinearLayout uploadButton;

    @ViewById(R.id.select_address_map_view)
    MapView selectAddressMapView;

    @ViewById(R.id.map_type_button)
    ImageView satelliteModeButton;

    /**
     * Child passed in as an intent extra and injected before init runs. Its id chooses between
     * update (id > 0) and register in saveStudentProfile. A status of "pending" or "rejected", or
     * an id of -1, locks the national id field, keeps the avatar editor visible and skips the save
     * prompt on tab switches.
     */
    @Extra
    ChildModel studentModel;

    /**
     * Menu from onCreateOptionsMenu; the visibility of its done item is read as "there are unsaved
     * edits". It is null until the menu is created, which isShowDoneButton and
     * positiveButtonClicked check for.
     */
    private Menu menu;
    private IChangeBeaconInfoActivityPresenter presenter;
    /**
     * Coordinates are kept as strings. They are set from the model, from the address search result
     * and from setAddress, handed to the presenter on save, and exposed through
     * getStudentLat/getStudentLng.
     */
    private String longitude;
    private String latitude;
    /**
     * Selected tab: 0 general, 1 beacon, 2 address. setInfoScreen is the only code that turns it
     * into visible layouts and header backgrounds.
     */
    private int itemMenuSelectedFlag = 0;
    private GoogleMap  map;
    private Marker marker;
    /**
     * Holds the picked image URI while read permission is pending, then the cropped result. Only
     * registerStudent receives it; removePhoto resets it to null.
     */
    private Uri mCropImageUri;
    /**
     * True while the satellite map type is shown. It is seeded from DataManager in onMapReady so
     * that the first toggle flips the stored choice.
     */
    private boolean mapMode;

    private DataManager dataManager;

    @AfterViews
    void init() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(studentModel.getName());

        // Created before getMapAsync so that onMapReady can read the stored satellite preference.
        dataManager = new DataManager(this);

        // The unchanged model is handed to the presenter before init(this) binds the view to it.
        presenter = new ChangeBeaconInfoActivityPresenterImpl();
        presenter.setBeforeModel(studentModel);
        presenter.init(this);
        // Fields are filled from the model; setInfoScreen then shows tab 0, because
        // itemMenuSelectedFlag starts at 0.
        setupInterface(studentModel);
        setInfoScreen();


        // The MapView is driven by hand: onCreate with no saved state and onResume here, then
        // onResume/onPause forwarded from the activity's own lifecycle further down.
        selectAddressMapView.onCreate(null);
        selectAddressMapView.onResume();
        try {
            // An initialization failure is only printed; getMapAsync is still requested
            // afterwards.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // map stays null until onMapReady. setNewPositionOnMap and the map type button do nothing
        // before then.
        selectAddressMapView.getMapAsync(this);
    }

    @Click(R.id.map_type_button)
    void mapTypeClick(){
        if (map == null) return;
        // Each click flips between satellite and normal types, and the button icon follows the new
        // mapMode value.
        if (!mapMode){
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            mapMode = true;
        } else{
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapMode = false;
        }
        satelliteModeButton.setImageResource( mapMode ? R.drawable.satellite__active :
                R.drawable.satellite_inactive);

    }


    @Override
    public void onBackPressed() {
        // A visible done item means edits are pending. "Yes" saves without finishing here, "No"
        // dismisses and closes without saving, and with nothing pending the screen just closes.
        if (menu.findItem(R.id.action_done).isVisible()) {
            showInformationDialog("", getString(R.string.save_changes_text),
                    getString(R.string.yes),
                    getString(R.string.no),
                    (dialog, which) -> saveStudentProfile(),
                    (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
        } else {
            finish();
        }
    }

    @Click(R.id.clear_button)
    void clearBeaconInfo() {
        // Only the three beacon fields are emptied; the done item's visibility is left as it was.
        uuidInputEditText.getText().clear();
        majorInputEditText.getText().clear();
        minorInputEditText.getText().clear();
    }

    @Click(R.id.child_avatar_view)
    void childAvatarViewClick() {
        // Camera permission is requested first. The photo dialog appears only when it is granted,
        // and a denial does nothing. The dialog reports back through removePhoto/uploadPhoto on
        // this callback.
        RxPermissions
                .getInstance(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(isGranted -> {
                    if (isGranted) {
                        ChangeProfilePhotoDialogFragment_.builder()
                                .build()
                                .setCallBack(this)
                                .show(getSupportFragmentManager(), "change_avatar_dialog");
                    }
                });
    }

    @Override
    public void removePhoto() {
        // Drops the chosen image as well as resetting the preview, so a later registerStudent
        // receives null for the avatar.
        studentAvatar.setImageResource(R.drawable.default_child_avatar);
        mCropImageUri = null;
    }

    @Override
    public void uploadPhoto() {
        onSelectImageClick();
    }

    public void onSelectImageClick() {
        // Opens the cropper library's image chooser; its result arrives at onResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    /**
     * A cancelled chooser is ignored. The picked URI is stored while read permission is requested
     * with request code 0; cropping then starts in onRequestPermissionsResult once it is granted.
     */
    @SuppressLint("NewApi")
    @OnActivityResult(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    void onResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        // The library resolves the URI from either a camera capture or a gallery pick in the
        // returned intent.
        Uri imageUri = CropImage.getPickImageResultUri(this, data);
        if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
            mCropImageUri = imageUri;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            // no permissions required or already granted, can start crop image activity
            startCropImageActivity(imageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the read-storage request made in onResult. Cropping starts only if the
        // first result is a grant; on a denial the picked URI stays stored and nothing else
        // happens.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    @OnActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    void onResultCrop(int resultCode, Intent data) {
        // The result is read before resultCode is checked. A plain cancel matches neither branch
        // and leaves the avatar unchanged.
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            // The cropped file's URI replaces the picked one, so saveStudentProfile sends the
            // cropped image.
            mCropImageUri = result.getUri();
            studentAvatar.setImageURI(mCropImageUri);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Crops to an oval at a 1:1 aspect ratio with single-touch gestures and zoom up to 8. The
        // output returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE to onResultCrop.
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

    @Click(R.id.scan_beacons_button)
    void scanBeaconsButtonClick() {
        // Scanning is left to the presenter; what it finds comes back through the view interface
        // methods.
        presenter.scanNearestBeacons();
    }

    @Click(R.id.general_info_button_text)
    void generalInfoButtonClick() {
        // The flag is set before the prompt, so whichever path is taken, the next setInfoScreen
        // shows this tab. On "Yes", no tab switch happens here. If the presenter then reports
        // through showInfoDialog, its OK button reaches positiveButtonClicked, which applies the
        // new tab and hides done.
        itemMenuSelectedFlag = 0;
        // The prompt appears only with pending edits on an existing, approved child; pending,
        // rejected or unsaved (-1) records switch tabs straight away.
        if (menu.findItem(R.id.action_done).isVisible() && !"pending".equals(studentModel.getStatus())
                && !"rejected".equals(studentModel.getStatus()) && studentModel.getId() != -1) {
            showInformationDialog("", getString(R.string.save_changes_text),
                    getString(R.string.yes),
                    getString(R.string.no),
                    (dialog, which) -> saveStudentProfile(),
                    (dialog, which) -> {
                        // On "No", presenter.getBeforeModel is called, the dialog closes and the
                        // chosen tab is shown; the done item stays visible here.
                        presenter.getBeforeModel();
                        dialog.dismiss();
                        setInfoScreen();
                    });
        } else {
            setInfoScreen();
        }
    }

    @Click(R.id.beacon_info_button_text)
    void beaconInfoButtonClick() {
        // Same flow as the general tab, selecting tab 1.
        itemMenuSelectedFlag = 1;
        if (menu.findItem(R.id.action_done).isVisible() && !"pending".equals(studentModel.getStatus())
                && !"rejected".equals(studentModel.getStatus()) && studentModel.getId() != -1) {
            showInformationDialog("", getString(R.string.save_changes_text),
                    getString(R.string.yes),
                    getString(R.string.no),
                    (dialog, which) -> saveStudentProfile(),
                    (dialog, which) -> {
                        presenter.getBeforeModel();
                        dialog.dismiss();
                        setInfoScreen();
                    });
        } else {
            setInfoScreen();
        }
    }

    @Click(R.id.address_info_button_text)
    void addressInfoButtonClick() {
        // Same flow as the general tab, selecting tab 2.
        itemMenuSelectedFlag = 2;
        if (menu.findItem(R.id.action_done).isVisible() && !"pending".equals(studentModel.getStatus())
                && !"rejected".equals(studentModel.getStatus()) && studentModel.getId() != -1) {
            showInformationDialog("", getString(R.string.save_changes_text),
                    getString(R.string.yes),
                    getString(R.string.no),
                    (dialog, which) -> saveStudentProfile(),
                    (dialog, which) -> {
                        presenter.getBeforeModel();
                        dialog.dismiss();
                        setInfoScreen();
                    });
        } else {
            setInfoScreen();
        }
    }

    @Click(R.id.qr_code_scan_layout)
    void qrCodeScanClick() {
        // Starts a QR-only scan with no beep and an empty prompt. The scanned text comes back
        // through onActivityResult, and the presenter parses it as an address.
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Setting desired barcode types to display
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        // Disable beep on scan
        integrator.setBeepEnabled(false);
        // Enabling barcode image included with the result
        integrator.setBarcodeImageEnabled(true);
        // Set prompt of scan layout
        integrator.setPrompt("");
        // Starting scanning barcode
        integrator.initiateScan();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded to keep rendering and release
        // resources while paused.
        selectAddressMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        selectAddressMapView.onPause();
    }

    @Click(R.id.child_address_text_input_edit_text)
    void addressInputLayoutClick() {
        // The address field is made non-focusable in setupInterface, so a tap opens the search
        // screen instead of the keyboard.
        SearchAddressScreenActivity_
                .intent(this)
                .startForResult(ADDRESS_REQUEST_CODE);
    }

    @OnActivityResult(ADDRESS_REQUEST_CODE)
    void onResult(int resultCode,
                  @OnActivityResult.Extra("latitude") String lat,
                  @OnActivityResult.Extra("longitude") String lng,
                  @OnActivityResult.Extra("route") String street,
                  @OnActivityResult.Extra("locality") String city,
                  @OnActivityResult.Extra("postal_code") String postCode,
                  @OnActivityResult.Extra("street_number") String houseNumber,
                  @OnActivityResult.Extra("country") String country) {
        if (resultCode == RESULT_OK) {
            // Builds "number, street, city, country" from the parts that are present. For example,
            // "12", "Main St", "Town", "Land" gives "12, Main St, Town, Land", and only city
            // "Town" gives "Town".
            String addressBuilder = "";
            if ((houseNumber !=null)&& (!houseNumber.isEmpty())){
                addressBuilder = addressBuilder+ houseNumber+ ", ";
            }
            if ((street !=null)&& (!street.isEmpty())){
                addressBuilder = addressBuilder+ street+ ", ";
            }
            if ((city !=null)&& (!city.isEmpty())){
                addressBuilder = addressBuilder+ city;
            }
            if ((country !=null)&& (!country.isEmpty())){
                addressBuilder = addressBuilder+ ", "+ country;
            }
            childAddressInputEditText.setText(addressBuilder);
            // The text is replaced even without coordinates, but the stored position, map marker
            // and done item change only when both lat and lng are present.
            if (lat != null && lng != null) {
                latitude = lat;
                longitude = lng;
                setNewPositionOnMap(lat,lng);
                isShowDoneButton(true);
            }
        }
    }

    @OnActivityResult(BEACON_REQUEST_CODE)
    void onResult(int resultCode,
                  @OnActivityResult.Extra("uuid") String uuid,
                  @OnActivityResult.Extra("major") int major,
                  @OnActivityResult.Extra("minor") int minor
    ) {
        if (resultCode == RESULT_OK) {
            uuidInputEditText.setText(uuid);
            // Major and minor arrive as ints and are shown as decimal text, matching what
            // setupInterface writes.
            majorInputEditText.setText(String.valueOf(major));
            minorInputEditText.setText(String.valueOf(minor));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns non-null only for the scanner's own request code. Null
        // contents there mean the scan was cancelled and are ignored, and every other request code
        // is passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                presenter.parseAddressFromQRCode(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        this.menu = menu;
        // Done starts hidden; it becomes visible through isShowDoneButton, for example after an
        // address is picked.
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button, prompting when done is visible.
            case android.R.id.home:
                if (menu.findItem(R.id.action_done).isVisible()) {
                    showInformationDialog("", getString(R.string.save_changes_text),
                            getString(R.string.yes),
                            getString(R.string.no),
                            (dialog, which) -> saveStudentProfile(),
                            (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                } else {
                    finish();
                }
                break;
            case R.id.action_done:
                // Saves directly without a prompt; the presenter decides between success and error
                // feedback.
                saveStudentProfile();
                break;
            default:
                // Anything not handled here is returned as the superclass decides.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void showProgress() {
        // While loading, the progress bar replaces the whole main layout, so no field can be
        // edited mid-request.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // The "info_dialog" tag and this callback send the OK press to positiveButtonClicked,
        // which redisplays the tab and hides done.
        displayDialog(title, message, getString(R.string.ok_text), null, "info_dialog", this);
    }

    @Override
    public void clearChanges(ChildModel studentModel) {
        // Refills every field and stored coordinate from the given model, moves the marker to its
        // lat/lng (as strings) and hides done.
        setupInterface(studentModel);
        setNewPositionOnMap(String.valueOf(studentModel.getLat()),String.valueOf(studentModel.getLng()));
        isShowDoneButton(false);
    }

    @Override
    public void setNameError(String message) {
        // Error setters let the presenter mark the specific field that failed validation.
        childNameInputLayout.setError(message);
    }

    @Override
    public void setEmailError(String message) {
        childEmailIdInputLayout.setError(message);
    }

    @Override
    public void setPhoneError(String message) {
        childPhoneInputEditText.showError(message);
    }

    @Override
    public void setNatIdError(String message) {
        childNatIdInputLayout.setError(message);
    }

    @Override
    public EditText getName() {
        // The presenter reads and validates input through these getters rather than through values
        // passed in.
        return childNameInputEditText;
    }

    @Override
    public EditText getNatId() {
        return childNatIdInputEditText;
    }

    @Override
    public EditText getEmail() {
        return childEmailInputEditText;
    }

    @Override
    public EditText getPhone() {
        // Phone input lives inside PhoneEditLayout, so its inner edit text is returned.
        return childPhoneInputEditText.getPhoneNumberEditText();
    }

    @Override
    public void setAddress(String address, String latitude, String longitude) {
        // Updates the text, the stored coordinates and the marker; unlike the search-result path,
        // the done item is left unchanged.
        childAddressInputEditText.setText(address);
        this.latitude = latitude;
        this.longitude = longitude;
        setNewPositionOnMap(latitude,longitude);
    }

    @Override
    public void setMarkerPosition(LatLng latLng) {
        // Moves the existing marker only; the stored latitude and longitude strings are not
        // touched here. Map taps reach the presenter's changeMarkerPosition, set in onMapReady.
        if (marker != null) marker.setPosition(latLng);
    }

    @Override
    public void isShowDoneButton(boolean isShow) {
        // Calls made before onCreateOptionsMenu find a null menu and are dropped.
        if (menu != null) {
            menu.findItem(R.id.action_done).setVisible(isShow);
        }
    }

    @Override
    public EditText getUuid() {
        return uuidInputEditText;
    }

    @Override
    public EditText getMajor() {
        return majorInputEditText;
    }

    @Override
    public EditText getMinor() {
        return minorInputEditText;
    }

    @Override
    public void setUuidError(String message) {
        uuidTextInputLayout.setError(message);
    }

    @Override
    public void setMajorError(String message) {
        majorTextInputLayout.setError(message);
    }

    @Override
    public void setMinorError(String message) {
        minorTextInputLayout.setError(message);
    }

    @Override
    public TextInputLayout getEmailInputLayout() {
        return childEmailIdInputLayout;
    }

    @Override
    public TextInputLayout getPhoneInputLayout() {
        return childPhoneInputEditText.getPhoneNumberInputLayout();
    }

    @Override
    public TextInputLayout getNameInputLayout() {
        return childNameInputLayout;
    }

    @Override
    public TextInputLayout getNatIdInputLayout() {
        return childNatIdInputLayout;
    }

    @Override
    public TextInputLayout getUuidInputLayout() {
        return uuidTextInputLayout;
    }

    @Override
    public TextInputLayout getMajorInputLayout() {
        return majorTextInputLayout;
    }

    @Override
    public TextInputLayout getMinorInputLayout() {
        return minorTextInputLayout;
    }

    @Override
    public String getStudentLat() {
        // Returns the current coordinate strings, which may be "0.0" when the model had no
        // position.
        return latitude;
    }

    @Override
    public String getStudentLng() {
        return longitude;
    }

    /**
     * Removes every overlay, adds one marker at the parsed position and pans there. If the current
     * zoom is below 17, a second animation zooms to 17. For example, zoom 12 ends at 17, while
     * zoom 18 keeps 18. Double.valueOf throws for non-numeric text. Without a map, nothing
     * happens.
     */
    private void setNewPositionOnMap(String latitude, String longitude) {
        if (map != null) {
            map.clear();
            LatLng position = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            marker = map.addMarker(new MarkerOptions().position(position));
            map.animateCamera(CameraUpdateFactory.newLatLng(position));
            float zoom = map.getCameraPosition().zoom;
            if (zoom < 17f) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17f));
            }
        }
    }
    /**
     * Fills every field from the given model and resets the stored coordinates to its lat/lng.
     */
    private void setupInterface(ChildModel childModel) {
        childNameInputEditText.setText(childModel.getName());

        childNatIdInputEditText.setText(childModel.getNationalId());

        childEmailInputEditText.setText(childModel.getEmail());

        childPhoneInputEditText.setPhoneNumber(childModel.getPhone());
        // Marks the phone as required in the custom layout.
        childPhoneInputEditText.setPhoneRequiered(true);
        childPhoneInputEditText.setPhoneCode(childModel.getPhoneCode());

        childAddressInputEditText.setText(childModel.getAddress());
        // Kept non-focusable so that addressInputLayoutClick opens the search screen on tap.
        childAddressInputEditText.setFocusable(false);

        uuidInputEditText.setText(childModel.getBeconUuid());

        // Major and minor are numbers on the model, written as their decimal text.
        majorInputEditText.setText(String.valueOf(childModel.getBeaconMajor()));

        minorInputEditText.setText(String.valueOf(childModel.getBeaconMinor()));

        latitude = String.valueOf(childModel.getLat());

        longitude = String.valueOf(childModel.getLng());

        // The status check reads studentModel. For pending, rejected or new (-1) records, the
        // national id is locked and the avatar area stays visible; otherwise the avatar area is
        // hidden.
        if (("pending".equals(studentModel.getStatus()) || "rejected".equals(studentModel.getStatus())) || studentModel.getId() == -1) {
            childNatIdInputEditText.setEnabled(false);
        }else{
            avatarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void positiveButtonClicked(String tag) {
        // Only the OK of the presenter's info dialog reacts: it reapplies the selected tab and
        // hides done, ending the unsaved state.
        if (tag != null && tag.equals("info_dialog")) {
            setInfoScreen();
            if (menu != null) {
                menu.findItem(R.id.action_done).setVisible(false);
            }
        }
    }

    @Override
    public void negativeButtonClicked(String tag) {

    }

    @Override
    public void showRegisterDialog(String message) {
        // Non-cancelable, so OK is the only way out. It sets RESULT_OK before finishing, so the
        // calling screen can tell that a change happened.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialogInterface, which) -> {
                    setResult(RESULT_OK);
                    // close this Activity
                    finish();
                    dialogInterface.dismiss();
                })
                .setCancelable(false);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void setInfoScreen() {
        // The selected tab header gets the highlight background and the others get none. For
        // values 0 to 2, exactly one of the three layouts is visible.
        generalInfoText.setBackground(itemMenuSelectedFlag == 0 ? getResources().
                getDrawable(R.drawable.item_selected_background) : null);
        beaconInfoText.setBackground(itemMenuSelectedFlag == 1 ? getResources().
                getDrawable(R.drawable.item_selected_background) : null);
        addressInfoText.setBackground(itemMenuSelectedFlag == 2 ? getResources().
                getDrawable(R.drawable.item_selected_background) : null);
        generalInfoLayout.setVisibility(itemMenuSelectedFlag == 0 ? View.VISIBLE : View.GONE);
        beaconInfoLayout.setVisibility(itemMenuSelectedFlag == 1 ? View.VISIBLE : View.GONE);
        addressInfoLayout.setVisibility(itemMenuSelectedFlag == 2 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first so that setNewPositionOnMap, the type button and later calls can
        // use it.
        map = googleMap;
        if (studentModel != null) {
            // The stored coordinates take the model's values even when the fallback position is
            // shown below, so saving without a new pick sends those values.
            latitude = String.valueOf(studentModel.getLat());
            longitude = String.valueOf(studentModel.getLng());
            LatLng position;
            // If either coordinate is zero, the camera uses fixed fallback coordinates instead of
            // the model's.
            if ("0.0".equals(latitude)|| "0.0".equals(longitude)){
                position = new LatLng(25.20851,55.26978);
            } else {
                position = new LatLng(studentModel.getLat(),studentModel.getLng());
            }
            // Map taps are forwarded to the presenter, which decides where the marker goes.
            map.setOnMapClickListener(presenter::changeMarkerPosition);
            // This marker is soon cleared by setNewPositionOnMap, which adds its own and replaces
            // the marker reference.
            marker = map.addMarker(new MarkerOptions().position(position));
            if ("0.0".equals(String.valueOf(studentModel.getLat())) || "0.0".equals(String.valueOf(studentModel.getLng()))) {
                setNewPositionOnMap(String.valueOf(25.20851),String.valueOf(55.26978));
            } else {
                setNewPositionOnMap(String.valueOf(studentModel.getLat()),String.valueOf(studentModel.getLng()));
            }
            // The stored satellite preference sets the map type, the button icon and mapMode
            // together, so the first toggle flips from the stored state.
            if (dataManager.getSatelliteMode()){
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }else map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satelliteModeButton.setImageResource(dataManager.getSatelliteMode() ? R.drawable.satellite__active :
                    R.drawable.satellite_inactive);
            mapMode = dataManager.getSatelliteMode();
        }
    }

    private void showInformationDialog(String title,
                                       String message,
                                       String posButtonText,
                                       String negButtonText,
                                       DialogInterface.OnClickListener positiveButton,
                                       DialogInterface.OnClickListener  negativeButton) {
        // Non-cancelable, so the user must choose one of the two buttons.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negButtonText,negativeButton);

        builder.setPositiveButton(posButtonText,positiveButton);

        android.app.AlertDialog alert =  builder.create();
        alert.show();
    }
    private void saveStudentProfile(){
        // An id above 0 updates the existing child, with the id sent as a string. Ids of 0 or -1
        // register a new one, including the avatar URI. All text is trimmed before being passed
        // on.
        if(studentModel.getId()>0){
            presenter.changeBeaconInfoDone(String.valueOf(studentModel.getId() ),
                    childNameInputEditText.getText().toString().trim(),
                    childNatIdInputEditText.getText().toString().trim(),
                    childEmailInputEditText.getText().toString().trim(),
                    childPhoneInputEditText.getPhoneCode().trim(),
                    childPhoneInputEditText.getPhoneNumber().trim(),
                    childAddressInputEditText.getText().toString().trim(), latitude, longitude,
                    uuidInputEditText.getText().toString().trim(),
                    majorInputEditText.getText().toString().trim(),
                    minorInputEditText.getText().toString().trim()
            );
        } else {
            presenter.registerStudent(
                    childNameInputEditText.getText().toString().trim(),
                    childNatIdInputEditText.getText().toString().trim(),
                    childEmailInputEditText.getText().toString().trim(),
                    childPhoneInputEditText.getPhoneCode().trim(),
                    childPhoneInputEditText.getPhoneNumber().trim(),
                    childAddressInputEditText.getText().toString().trim(), latitude, longitude,
                    uuidInputEditText.getText().toString().trim(),
                    majorInputEditText.getText().toString().trim(),
                    minorInputEditText.getText().toString().trim(),
                    mCropImageUri
            );
        }

    }
}
