/*
 * Connects a screen that edits a student's profile and beacon settings, or registers a new
 * student, to the remote API. init wires seven field validators. Their results set bits in
 * validateError and refresh the done button, which shows only when the fields read through
 * createAfterModel differ from the snapshot given to setBeforeModel. changeBeaconInfoDone and
 * registerStudent send their request only while no validation bit is set, and show progress until
 * a response or failure arrives. Server field errors go to matching input layouts through
 * inputLayoutHashMap. The QR-code and map-marker actions fetch an address and location, push them
 * into the view and recheck the button.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.mapper.ChildModelMapper;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChangeBeaconInfoActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.ScanNearestBeaconsActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangeBeaconInfoActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Call order matters: init must run before the methods that use the view or dataManager.
 * setBeforeModel must run before any validator result or location update reaches checkChanged,
 * which dereferences beforeChanges.
 */
public class ChangeBeaconInfoActivityPresenterImpl implements IChangeBeaconInfoActivityPresenter {

    /**
     * One bit per field, set by the validators in checkValidation. While any is set,
     * changeBeaconInfoDone and registerStudent send no request.
     */
    private final BitSet validateError = new BitSet();
    /**
     * The screen that fields are read from and feedback is sent to; it is set in init.
     */
    private IChangeBeaconInfoActivity view;
    /**
     * Snapshot of the student as loaded. It is compared against the current fields to detect
     * changes, cloned as the base of createAfterModel, and used as the source of school_id when
     * registering.
     */
    private ChildModel beforeChanges;
    /**
     * Supplies the auth token sent with the student and QR-code requests; it is created in init
     * from the view's context.
     */
    private DataManager dataManager;
    private static final int BEACON_SCAN_REQUEST=128;
    /**
     * Maps server error keys to the layouts that show them. phone_code has no entry, so a server
     * error on it goes to a dialog instead of a field.
     */
    private HashMap<String,TextInputLayout> inputLayoutHashMap;


    @Override
    public void init(IChangeBeaconInfoActivity view) {
        // The view is stored first because both helpers below read from it.
        this.view = view;
        initErrorInputLayout();
        // Each validator is subscribed once here. For as long as its stream emits, each result
        // updates that field's bit and the done button.
        checkValidation(view.getName(), view.getNatId(), view.getEmail(), view.getPhone(), view.getUuid(), view.getMajor(), view.getMinor());
        dataManager=new DataManager(view.getContext());
    }


    @Override
    public void changeBeaconInfoDone(@NonNull String studentId,@NonNull String studentName,
                                     @NonNull String studentNatId, @NonNull String studentEmail,
                                     @NonNull String studentPhoneCode, @NonNull String studentPhoneNumber,
                                     @NonNull String studentAddress, @NonNull String lat, @NonNull String lng,
                                     @NonNull String uuid, @NonNull String major, @NonNull String minor){

                // Validation bits gate the request. If any bit is set, the method returns with no
                // request and no dialog.
                if (validateError.isEmpty()) {
                    view.hideSoftwareKeyboard();
                    view.showProgress();
                    // lat and lng must parse as doubles, or Double.valueOf throws here before any
                    // request. A coordinate equal to Constants.UNDEFINED_GPS_VALUE is sent as an
                    // empty string rather than as that number.
                    API.getInstance().updateStudent(studentId, dataManager.getAuthToken(),
                            studentName, studentNatId, studentEmail, studentPhoneCode, studentPhoneNumber,
                            studentAddress,(Double.valueOf(lat)==Constants.UNDEFINED_GPS_VALUE)?"":lat,(Double.valueOf(lng)==Constants.UNDEFINED_GPS_VALUE)?"":lng,
                            uuid, major, minor,null,null)
                            .subscribe(apiStudentModelResponse -> {

                                //success response
                                if (apiStudentModelResponse.code() == 200) {
                                    // The local repository is updated only for a child: the body
                                    // carries a status that is not a request's. The success dialog
                                    // is shown either way.
                                    String status = apiStudentModelResponse.body().getStatus();
                                    if (status != null && !Constants.PENDING_KEY.equals(status) && !Constants.REJECTED_KEY.equals(status)) {
                                        new StudentRepository().add(ChildModelMapper.convertFromApiModel(apiStudentModelResponse.body()));
                                    }
                                    view.hideProgress();
                                    view.showInfoDialog(view.getContext().getString(R.string.success_text),
                                            view.getContext().getString(R.string.student_profile_has_been_update_successfully),
                                            true);

                                    // Clears the error text on every mapped field, including
                                    // errors left by an earlier rejected attempt.
                                    for (Map.Entry<String, TextInputLayout> entry : inputLayoutHashMap.entrySet()) {
                                        inputLayoutHashMap.get(entry.getKey()).setError("");
                                    }

                                } else {
                                    try {
                                        // The error body is parsed as JSON. If reading it fails,
                                        // the IOException is only printed, and the finally block
                                        // still hides the progress.
                                        APIErrorResponseModel apiErrorResponseModel =
                                                new Gson().fromJson(apiStudentModelResponse.errorBody().string(), APIErrorResponseModel.class);

                                        // Each server error whose key names a mapped field is
                                        // shown under that field; any other in the error dialog.
                                        for (Map.Entry<String, String> stringStringEntry : apiErrorResponseModel.getErrorMessage().entrySet()) {
                                            // For example, an error map with keys national_id and
                                            // school_id puts the first message under the national
                                            // ID field. The second goes to showInfoDialog, which
                                            // is called once per unmapped key.
                                            if (inputLayoutHashMap.containsKey(stringStringEntry.getKey()))
                                                inputLayoutHashMap.get(stringStringEntry.getKey()).setError(stringStringEntry.getValue());
                                            else
                                                view.showInfoDialog(view.getContext().getString(R.string.error_text), stringStringEntry.getValue(), false);

                                        }


                                    } catch (IOException e) {
                                        e.printStackTrace();

                                    } finally {
                                        view.hideProgress();
                                    }
                                }
                            }, throwable -> {
                                // Progress is hidden for every failure. Only unknown host, connect
                                // failure and timeout show the connection-lost dialog; any other
                                // error is only printed.
                                view.hideProgress();
                                if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                                    view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                            view.getContext().getString(R.string.check_internet_connections), false);
                                }
                                throwable.printStackTrace();
                            });
                }
    }



    @Override
    public void parseAddressFromQRCode(@NonNull String url) {
        view.hideSoftwareKeyboard();
        view.showProgress();
        // The scanned URL goes to the server, and a 200 response carries the resolved address and
        // coordinates.
        API.getInstance().parseAddressFromQRCode(dataManager.getAuthToken(),url)
                .subscribe(response -> {
                    if (response.code() == 200) {
                        view.hideProgress();
                        view.setAddress(response.body().getAddress(), response.body().getLatitude(), response.body().getLongitude());
                        // Rechecks the done button, because the new location feeds lat and lng in
                        // createAfterModel.
                        checkConfirmButton();

                    } else {
                        try {
                            APIErrorResponseModel apiErrorResponseModel =
                                    new Gson().fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                            // Unlike the update path, the whole error model is shown in one dialog
                            // through toString and is not routed to fields.
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), apiErrorResponseModel.toString(), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            view.hideProgress();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                view.getContext().getString(R.string.check_internet_connections), false);
                    }
                    throwable.printStackTrace();
                });
    }

    @Override
    public void changeMarkerPosition(LatLng latLng) {
        // The query joins latitude and longitude with a comma, so (24.5, 46.7) gives "24.5,46.7".
        // No response code is checked, the first result's formatted address is used, and failures
        // are only printed, leaving the marker and address as they were.
        API.getInstance().getGeoCode(String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude))
                .subscribe(response -> {
                    // The marker and coordinates come from the tapped point; only the address text
                    // comes from the geocode result.
                    view.setMarkerPosition(latLng);
                    view.setAddress(response.body().getAddressList().get(0).getFormattedAddress(),
                            String.valueOf(latLng.latitude),String.valueOf(latLng.longitude));
                    checkConfirmButton();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @Override
    public void getBeforeModel() {
        // The view receives the same snapshot object that checkChanged compares against; nothing
        // is cloned here.
        view.clearChanges(beforeChanges);
    }

    /**
     * Subscribes one validator per field, each with a fixed bit: 0 email, 1 phone, 2 name, 3
     * national ID, 4 uuid, 5 major, 6 minor. A non-empty field's bit is set exactly when its
     * validator message is non-empty.
     */
    private void checkValidation(@NonNull EditText name, @NonNull EditText natId, @NonNull EditText email,
                                 @NonNull EditText phone, @NonNull EditText uuid, @NonNull EditText major,
                                 @NonNull EditText minor) {

        ValidationUtils.emailValidation(view.getContext(), email)
                .subscribe(result -> {
                    // Email, phone, uuid, major and minor are optional. When a field is empty, its
                    // error and its bit are cleared.
                    if (!email.getText().toString().isEmpty()) {
                        view.setEmailError(result.getMessage());
                        validateError.set(0, !result.getMessage().isEmpty());
                    } else {
                        view.setEmailError("");
                        validateError.clear(0);
                    }

                    // The button is refreshed after every result, but its visibility depends only
                    // on whether the fields changed, not on these bits.
                    checkConfirmButton();

                }, throwable -> {
                    throwable.printStackTrace();
                });

        ValidationUtils.phoneValidation(view.getContext(), phone)
                .subscribe(result -> {
                    if (!phone.getText().toString().isEmpty()) {

                        view.setPhoneError(result.getMessage());
                        validateError.set(1, !result.getMessage().isEmpty());

                    } else {
                        view.setPhoneError("");
                        validateError.clear(1);
                    }
                    checkConfirmButton();

                }, throwable -> {
                    throwable.printStackTrace();
                });

        // Name and national ID are required, so their bits follow the validator message even when
        // the field is empty.
        ValidationUtils.nameValidation(view.getContext(), name)
                .subscribe(result -> {
                    view.setNameError(result.getMessage());
                    validateError.set(2, !result.getMessage().isEmpty());

                    checkConfirmButton();

                }, throwable -> {
                    throwable.printStackTrace();
                });
        ValidationUtils.nationalIDValidation(view.getContext(), natId)
                .subscribe(result -> {

                    view.setNatIdError(result.getMessage());
                    validateError.set(3, !result.getMessage().isEmpty());
                    checkConfirmButton();
                }, throwable -> {
                    throwable.printStackTrace();
                });
        ValidationUtils.uuidValidation(view.getContext(), uuid)
                .subscribe(result -> {
                    if (!uuid.getText().toString().isEmpty()) {
                        view.setUuidError(result.getMessage());
                        validateError.set(4, !result.getMessage().isEmpty());
                    } else {
                        view.setUuidError("");
                        validateError.clear(4);
                    }

                    checkConfirmButton();

                }, throwable -> {
                    throwable.printStackTrace();
                });
        ValidationUtils.majorValidation(view.getContext(), major)
                .subscribe(result -> {


                    if (!major.getText().toString().isEmpty()) {
                        view.setMajorError(result.getMessage());

                        validateError.set(5, !result.getMessage().isEmpty());
                    } else {
                        view.setMajorError("");
                        validateError.clear(5);

                    }
                    checkConfirmButton();

                }, throwable -> {
                    throwable.printStackTrace();
                });

        ValidationUtils.minorValidation(view.getContext(), minor)
                .subscribe(result -> {
                    if (!minor.getText().toString().isEmpty()) {
                        view.setMinorError(result.getMessage());
                        validateError.set(6, !result.getMessage().isEmpty());
                    } else {
                        view.setMinorError("");
                        validateError.clear(6);
                    }
                    checkConfirmButton();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Called after every validation result and location update so that the done button tracks the
     * edits.
     */
    private void checkConfirmButton() {

         view.isShowDoneButton(checkChanged());

    }

    /**
     * Relies on ChildModel.equals, so fields that createAfterModel does not overwrite never count
     * as changed. For example, editing a name from "Sam" to "Sam " trims back to "Sam" and shows
     * no change.
     */
    private boolean checkChanged() {

        return !beforeChanges.equals(createAfterModel());
    }


    @Override
    public void setBeforeModel(ChildModel beforeChanges) {
        // Must be set before any field result or location update reaches checkChanged, and before
        // registerStudent reads the school id.
        this.beforeChanges = beforeChanges;
    }

    @Override
    public void scanNearestBeacons() {
                // Uses SCAN_BEACON_REQUEST_CODE. The calling activity handles the scan result.
                ScanNearestBeaconsActivity_.intent(view.getContext()).startForResult(Constants.SCAN_BEACON_REQUEST_CODE);
    }



    @Override
    public void registerStudent(@NonNull String name,@NonNull String natId,
                                @NonNull String email,@NonNull String phoneCode, 
                                @NonNull String phoneNumber,@NonNull String address, 
                                @NonNull String lat,@NonNull String lng,
                                @NonNull String uuid,@NonNull String major,@NonNull String minor,Uri uri){

        // Same gate as the update path: if any validation bit is set, no request is sent and no
        // feedback is shown.
        if (validateError.isEmpty()) {

            // Each value becomes a text/plain multipart part keyed by the server's field name.
            Map<String, RequestBody> queryMap = new HashMap<>();
            queryMap.put("national_id", RequestBody.create(MediaType.parse("text/plain"), natId));
            // school_id comes from the snapshot, not from the view, so setBeforeModel must have
            // run.
            queryMap.put("school_id", RequestBody.create(MediaType.parse("text/plain"),
                    String.valueOf(beforeChanges.getSchoolId())));
            queryMap.put("name", RequestBody.create(MediaType.parse("text/plain"), name));
            queryMap.put("email", RequestBody.create(MediaType.parse("text/plain"), email));
            queryMap.put("phone_code", RequestBody.create(MediaType.parse("text/plain"), phoneCode));
            queryMap.put("phone_number", RequestBody.create(MediaType.parse("text/plain"), phoneNumber));
            queryMap.put("address", RequestBody.create(MediaType.parse("text/plain"), address));
            // Lat and lng go as given, without the undefined-value substitution used in
            // changeBeaconInfoDone.
            queryMap.put("lat", RequestBody.create(MediaType.parse("text/plain"), lat));
            queryMap.put("lng", RequestBody.create(MediaType.parse("text/plain"), lng));
            queryMap.put("uuid", RequestBody.create(MediaType.parse("text/plain"), uuid));
            queryMap.put("major", RequestBody.create(MediaType.parse("text/plain"), major));
            queryMap.put("minor", RequestBody.create(MediaType.parse("text/plain"), minor));

            MultipartBody.Part body = null;

            // The photo part is optional: with no uri, body stays null and null is passed as the
            // photo part.
            if (uri != null) {

                // The uri's path is used directly as a filesystem path for the upload.
                File file = new File(uri.getPath());
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
            }
            view.hideSoftwareKeyboard();
            view.showProgress();
            API.getInstance().registerStudent(dataManager.getAuthToken(), queryMap, body)
                    .subscribe(apiRegisterStudentModelResponse -> {
                        view.showProgress();

                        if (apiRegisterStudentModelResponse.code() == 200) {
                            view.hideProgress();
                          // On success the server's message appears in the register dialog. Unlike
                          // the update path, nothing is written to StudentRepository.
                          view.showRegisterDialog(apiRegisterStudentModelResponse.body().getMessage());

                        } else {
                            try {
                                APIErrorResponseModel apiErrorResponseModel =
                                        new Gson().fromJson(apiRegisterStudentModelResponse.errorBody().string(), APIErrorResponseModel.class);
                                view.showInfoDialog(view.getContext().getString(R.string.error_text), apiErrorResponseModel.toString(), false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                view.hideProgress();
                            }
                        }

                    }, throwable -> {
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                    view.getContext().getString(R.string.check_internet_connections), false);
                        }
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * Clones the snapshot and overwrites only the editable fields with trimmed view text, so the
     * school id always equals the snapshot's. The address text is not copied, so a new address
     * counts as a change only through lat and lng.
     */
    private ChildModel createAfterModel() {
        ChildModel afterModel = beforeChanges.clone();
        afterModel.setName(view.getName().getText().toString().trim());
        afterModel.setNationalId(view.getNatId().getText().toString().trim());
        afterModel.setEmail(view.getEmail().getText().toString().trim());
        afterModel.setPhone(view.getPhone().getText().toString().trim());
        afterModel.setBeconUuid(view.getUuid().getText().toString().trim());
        // Empty major or minor becomes 0; for example, " 12 " gives 12. Non-numeric text makes
        // Integer.valueOf throw.
        afterModel.setBeaconMajor(view.getMajor().getText().toString().trim().isEmpty() ? 0 : Integer.valueOf(view.getMajor().getText().toString().trim()));
        afterModel.setBeaconMinor(!view.getMinor().getText().toString().trim().isEmpty() ? Integer.valueOf(view.getMinor().getText().toString().trim()) : 0);
        // A null coordinate from the view becomes 0, and a non-numeric one makes Double.valueOf
        // throw.
        afterModel.setLat(view.getStudentLat() != null ? Double.valueOf(view.getStudentLat()) : 0);
        afterModel.setLng(view.getStudentLng() != null ? Double.valueOf(view.getStudentLng()) : 0);
        return afterModel;
    }

    /**
     * Rebuilt on each init, so the map always points at the current view's layouts. Its keys match
     * the server's error field names.
     */
    private void initErrorInputLayout(){
        inputLayoutHashMap=new HashMap<>();
        inputLayoutHashMap.put("name", view.getNameInputLayout());
        inputLayoutHashMap.put("national_id",view.getNatIdInputLayout());
        inputLayoutHashMap.put("email", view.getEmailInputLayout());
        inputLayoutHashMap.put("phone_number", view.getPhoneInputLayout());
        inputLayoutHashMap.put("uuid", view.getUuidInputLayout());
        inputLayoutHashMap.put("major", view.getMajorInputLayout());
        inputLayoutHashMap.put("minor",view.getMinorInputLayout());
    }
}
