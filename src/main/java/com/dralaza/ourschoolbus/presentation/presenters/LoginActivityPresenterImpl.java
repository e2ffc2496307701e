/*
 * Runs the login screen: init keeps the view, creates a DataManager and subscribes to login and
 * password validation, whose results set field errors and the shared isValidError flag. login
 * sends the joined phone and password only while that flag is false. On a 200 response it stores
 * the auth token and user role, opens the main map and closes this screen; other statuses and
 * failures end in an info dialog. startRegistrationService separately starts the push registration
 * service, but only once Play services are confirmed available.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.gcm.RegistrationIntentService;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ILoginActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ILoginActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class LoginActivityPresenterImpl implements ILoginActivityPresenter {

    private static final String TAG = LoginActivityPresenterImpl.class.getSimpleName();

    /**
     * Request code passed to the Play services error dialog, so the activity result can be matched
     * to it.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private ILoginActivity view;
    /**
     * Created in init from the view's context; it stores the token and role after a successful
     * login.
     */
    private DataManager dataManager;
    /**
     * Starts true, so login sends nothing until a validation result clears it.
     */
    private boolean isValidError = true;

    @Override
    public void init(ILoginActivity view) {
        this.view = view;
        dataManager = new DataManager(view.getContext());
        // Both validations write the same flag: login() re-checks the password, which sets it, and
        // then the number, which adds its own error to it.
        checkValidation(view.getLogin(), view.getPassword());
    }

    @Override
    public void login(@NonNull String phoneCode, @NonNull String phoneNumber, @NonNull String password) {
        view.hideSoftwareKeyboard();
        view.getPassword().setText(password);
        view.getLogin().setText(phoneNumber);
        if (!isValidError) {
            view.showProgress();
            // Phone code and number are joined with no separator, as in the forgot-password flow.
            API.getInstance().login(String.format("%s%s", phoneCode, phoneNumber), password)
                    .subscribe(loginModelResponse -> {
                        if (loginModelResponse.code() == 200) {
                            // Token and role are saved before the map screen starts, so that
                            // screen can already read them.
                            dataManager.setAuthToken(loginModelResponse.body().getAuthToken());
                            dataManager.setUserRole(loginModelResponse.body().getUserRole());

                            MainMapActivity_.intent(view.getContext())
                                    .start();
                            view.finish();
                        } else {
                            try {
                                APIErrorResponseModel errorResponse =
                                        new Gson().fromJson(loginModelResponse.errorBody().string(), APIErrorResponseModel.class);

                                view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponse.toString());

                            } catch (IOException e) {
                                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                        view.getContext().getString(R.string.check_internet_connections));
                                e.printStackTrace();

                            } finally {
                                // The finally hides progress whether the error body parses or
                                // reading it fails.
                                view.hideProgress();
                            }
                        }
                    }, throwable -> {
                        view.hideProgress();
                        // These three network failures show the connection dialog; any other error a
                        // general one.
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(
                                    view.getContext().getString(R.string.connection_lost_text),
                                    view.getContext().getString(R.string.check_internet_connections)
                            );
                        } else {
                            view.showInfoDialog(view.getContext().getString(R.string.error_text),
                                    view.getContext().getString(R.string.request_failed_text));
                        }
                        throwable.printStackTrace();
                    });
        }
    }

    @Override
    public void startRegistrationService() {
        // The service is started only when checkPlayServices reports success; otherwise nothing is
        // started here.
        if (checkPlayServices()) {
            Intent intent = new Intent(view.getContext(), RegistrationIntentService.class);
            view.getActivity().startService(intent);
        }
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows the Play services dialog, and
     * any other error logs and finishes the activity; both of these return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(view.getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(view.getActivity(), resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.wtf(TAG, "This device is not supported.");
                view.finish();
            }
            return false;
        }
        return true;
    }

    private boolean checkValidation(@NonNull EditText login, @NonNull EditText password) {
        ValidationUtils.loginValidation(view.getContext(), login)
                .subscribe(result -> {
                    view.setLoginError(result.getMessage());
                    // The OR means a login result can only set the flag; it never clears one set
                    // by the password result.
                    isValidError |= !result.getMessage().isEmpty();

                }, throwable -> throwable.printStackTrace());

        ValidationUtils.passwordValidation(view.getContext(), password)
                .subscribe(result -> {
                    view.setPasswordError(result.getMessage());
                    // Plain assignment: the flag can be cleared only here, by an empty password
                    // message.
                    isValidError = !result.getMessage().isEmpty();

                }, throwable -> throwable.printStackTrace());

        // Read right after subscribing; init ignores it, and login reads the field directly.
        return isValidError;
    }
}
