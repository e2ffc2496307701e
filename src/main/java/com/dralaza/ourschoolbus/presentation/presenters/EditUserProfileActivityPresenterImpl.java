/*
 * Presenter for a profile edit screen that checks the name, email and phone fields, shows the done
 * button only when the trimmed field text differs from the user given to setAPIUserModel, sends
 * profile updates, and uploads or deletes the profile photo. init must run first: it binds the
 * view, creates the DataManager that supplies the auth token, builds the error-layout map and
 * subscribes the three validators. Each validator result updates one bit of validateError and then
 * compares a copy of beforeChanges with the screen text, so setAPIUserModel must have run before
 * any result arrives. Successful server responses update the stored user through UserRepository
 * and post a BaseEvent with code 10 on RxBus.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.widget.EditText;

import com.github.phajduk.rxvalidator.RxValidationResult;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.mapper.UserModelMapper;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIImageModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IEditUserProfileActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IEditUserProfileActivity;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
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

import retrofit2.Response;

import rx.functions.Action1;

public class EditUserProfileActivityPresenterImpl implements IEditUserProfileActivityPresenter {
    private static final String TAG = "EditUserProfileActivityPresenterImpl";
    /**
     * Screen this presenter drives; every callback reads strings and fields through it.
     */
    private IEditUserProfileActivity view;
    /**
     * Maps server error keys to the layouts that show them; filled by initErrorInputLayout during
     * init.
     */
    private HashMap<String, TextInputLayout> inputLayoutHashMap;
    /** One bit per field (name, email, phone), set while that field shows an error. */
    private final BitSet validateError = new BitSet();
    private DataManager dataManager;
    /**
     * User whose image id the photo calls read and change; setAPIUserModel makes it the same
     * object as beforeChanges.
     */
    private APIUserModel apiUserModel;
    /**
     * Snapshot the edited fields are compared with; it shares its object with apiUserModel, so
     * image id changes land here too and can never count as a change.
     */
    private APIUserModel beforeChanges;

    @Override
    public void init(IEditUserProfileActivity view) {
        this.view = view;
        dataManager = new DataManager(view.getContext());
        initErrorInputLayout();
        // Subscribing here makes each later validator result refresh both the field error and the
        // done button.
        checkValidation(view.getName(), view.getEmail(), view.getPhone());
    }

    @Override
    public void saveProfileChanges(@NonNull String name, String email, @NonNull String phoneCode, @NonNull String phoneNumber) {
        view.hideSoftwareKeyboard();
        // The save is skipped while any field holds a validation error.
        if (validateError.isEmpty()) {
            view.showProgress();
            API.getInstance().userUpdate(dataManager.getAuthToken(), name, email, phoneCode, phoneNumber)
                    .subscribe(new Action1<Response<APIUserModel>>() {
                        @Override
                        public void call(Response<APIUserModel> response) {
                            if (response.code() == 200){
                                // The server's returned user, not the local one, becomes the
                                // stored user.
                                new UserRepository().update(UserModelMapper.convertFromApiModel(response.body()));
                                // The drawer header and the profile screen reload the stored user.
                                RxBus.instanceOf().post(new BaseEvent<>(10));
                                view.hideProgress();
                                view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.user_profile_has_been_update_successfully), true);
                            } else {
                                try {
                                    Gson gson = new Gson();
                                    // The error body can be read only once, so it is parsed here
                                    // in a single pass.
                                    APIErrorResponseModel responseModel = gson.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
                                    // Each entry pairs a field key with its message; for example,
                                    // {"email": "taken"} puts "taken" under the email layout,
                                    // while keys absent from the map, such as an unknown field,
                                    // are ignored.
                                    for (Map.Entry<String, String> entry : responseModel.getErrorMessage().entrySet()) {
                                        if (inputLayoutHashMap.containsKey(entry.getKey())) {
                                            inputLayoutHashMap.get(entry.getKey()).setError(entry.getValue());
                                        }
                                    }
                                } catch (IOException e) {
                                    // Reading the error body failed, so the connection dialog is
                                    // shown instead of field errors.
                                    view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                                    e.printStackTrace();
                                } finally {
                                    // Runs on both the parsed and the failed path, so progress
                                    // never stays visible after a non-200 reply.
                                    view.hideProgress();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            view.hideProgress();
                            // Connection-type failures show the connection dialog, any other error
                            // a general one.
                            if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            } else {
                                view.showInfoDialog(view.getContext().getString(R.string.error_text), view.getContext().getString(R.string.request_failed_text), false);
                            }
                            throwable.printStackTrace();
                        }
                    });

        }
    }

    @Override
    public void setAPIUserModel(APIUserModel apiUserModel) {
        this.apiUserModel = apiUserModel;
        // Both fields point at the same object, so later changes through apiUserModel also show in
        // the snapshot.
        this.beforeChanges = apiUserModel;
    }


    // Check validations
    private void checkValidation(@NonNull final EditText name, @NonNull EditText email, @NonNull EditText phone) {
        // Name validation
        ValidationUtils.nameValidation(view.getContext(), name).
                subscribe(new Action1<RxValidationResult<EditText>>() {
                    @Override
                    public void call(RxValidationResult<EditText> rxValidationResult) {
                        // An empty message means the field is valid; it also clears any earlier
                        // error text.
                        view.setNameError(rxValidationResult.getMessage());
                        // Bit 0 is set when the message is non-empty and cleared when it is empty,
                        // so a fixed field unblocks saving.
                        validateError.set(0, !rxValidationResult.getMessage().isEmpty());
                        // Refreshed on every result so the done button follows the current text as
                        // it is edited.
                        checkConfirmButton();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Email validation
        ValidationUtils.emailValidation(view.getContext(), email).
                subscribe(new Action1<RxValidationResult<EditText>>() {
                    @Override
                    public void call(RxValidationResult<EditText> rxValidationResult) {
                        view.setEmailError(rxValidationResult.getMessage());
                        // Bit 1 tracks the email field in the same way.
                        validateError.set(1, !rxValidationResult.getMessage().isEmpty());
                        checkConfirmButton();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Phone validation
        ValidationUtils.phoneValidation(view.getContext(), phone).
                subscribe(new Action1<RxValidationResult<EditText>>() {
                    @Override
                    public void call(RxValidationResult<EditText> rxValidationResult) {
                        view.setPhoneError(rxValidationResult.getMessage());
                        // Bit 2 tracks the phone field in the same way.
                        validateError.set(2, !rxValidationResult.getMessage().isEmpty());
                        checkConfirmButton();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void setDriverPhoto(Uri driverPhotoUri) {
        // The URI path is used directly as a file path.
        File photo = new File(driverPhotoUri.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), photo);
        // The upload goes out as one form-data part named "photo" carrying the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("photo", photo.getName(), requestFile);


        API.getInstance().setDriverPhoto(dataManager.getAuthToken(), body).
                subscribe(new Action1<Response<APIImageModel>>() {
                    @Override
                    public void call(Response<APIImageModel> apiModelResponse) {
                        // Any code other than 200 is only logged; the screen keeps its current
                        // photo.
                        if (apiModelResponse.code() == 200){
                            // A removal deletes the new image from now on, and the stored user names it.
                            apiUserModel.setImageId(apiModelResponse.body().getImageId());
                            // The stored user is rebuilt from apiUserModel, so it keeps every
                            // other field as loaded, plus the new image id.
                            new UserRepository().update(UserModelMapper.convertFromApiModel(apiUserModel));
                            // Same event code 10 as a profile save, so listeners reload the stored
                            // user.
                            RxBus.instanceOf().post(new BaseEvent<>(10));
                            // The image is requested in the "medium" size by the id the server
                            // returned.
                            view.setupUserPhoto(NetworkUtils.getPhotoById(view.getContext(), apiModelResponse.body().getImageId(), "medium"));
                        } else {
                            try {
                                Log.wtf(TAG, "setStudentPhoto: --------> FAIL " + apiModelResponse.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Hides progress and sorts failures as saveProfileChanges does, except
                        // that only connection errors print their trace here.
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        } else {
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), view.getContext().getString(R.string.request_failed_text), false);
                        }
                    }
                });
    }

    @Override
    public void deletePhoto() {
        // Deletes the image currently named by apiUserModel, so a photo uploaded earlier in this
        // session is the one removed.
        API.getInstance().deletePhoto(apiUserModel.getImageId(), dataManager.getAuthToken()).
                subscribe(new Action1<Response<Object>>() {
                    @Override
                    public void call(Response<Object> apiImageModelResponse) {
                        if (apiImageModelResponse.code() == 200){
                            Log.wtf(TAG, "deletePhoto: --------> OK ");
                            // The deleted image is no longer the user's, here and in the stored user.
                            apiUserModel.setImageId(null);
                            // Stored user is saved without an image id.
                            new UserRepository().update(UserModelMapper.convertFromApiModel(apiUserModel));
                            RxBus.instanceOf().post(new BaseEvent<>(10));
                            // The photo shown is looked up with the now-null id.
                            view.setupUserPhoto(NetworkUtils.getPhotoById(view.getContext(), apiUserModel.getImageId(), "medium"));
                        } else {
                            try {
                                // The error body is only logged; the image id and the shown photo
                                // stay unchanged.
                                Log.wtf(TAG, "deletePhoto: --------> FAIL " + apiImageModelResponse.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failure handling matches setDriverPhoto: connection errors show the
                        // connection dialog, anything else shows the general error.
                        view.hideProgress();
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                            throwable.printStackTrace();
                        } else {
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), view.getContext().getString(R.string.request_failed_text), false);
                        }
                    }
                });
    }

    // Check if something changed
    private void checkConfirmButton() {
        // The button is shown only when something changed; validity is checked separately, in
        // saveProfileChanges.
        view.isShowDoneButton(checkChanged());
    }

    private boolean checkChanged() {
        boolean changedFlag;
        APIUserModel afterModel = createAfterModel();

        // Compared by APIUserModel.equals; for example, a name field holding "Ann " against a
        // stored "Ann" trims to equal, so the button stays hidden.
        changedFlag = !beforeChanges.equals(afterModel);

        return changedFlag;
    }

    private APIUserModel createAfterModel() {
        // Cloning keeps every other field, including the image id, so only the three text fields
        // can make the models differ.
        APIUserModel afterModel = beforeChanges.clone();

        // Text is trimmed, so leading or trailing spaces alone never count as a change.
        afterModel.setName(view.getName().getText().toString().trim());
        afterModel.setEmail(view.getEmail().getText().toString().trim());
        // Only the phone number field is compared; the phone code sent on save is not part of this
        // check.
        afterModel.setPhone_number(view.getPhone().getText().toString().trim());

        return afterModel;
    }

    /**
     * Built once in init, before any update response can arrive and read it.
     */
    private void initErrorInputLayout() {
        inputLayoutHashMap = new HashMap<>();
        inputLayoutHashMap.put("name", view.getNameInputLayout());
        inputLayoutHashMap.put("email", view.getEmailInputLayout());
        // Keys must match the field names in the server's error body; phone errors arrive under
        // "phone_number", not "phone".
        inputLayoutHashMap.put("phone_number", view.getPhoneInputLayout());
    }
}
