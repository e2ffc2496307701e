/*
 * Runs the forgot-password screen: init keeps the view and subscribes to phone validation, and
 * each result writes an error message to the view and sets the isValidError flag.
 * sendRecoveryClick sends the recovery request only while that flag is false, passing the joined
 * phone string and the role stored by DataManager. A 200 response opens the recovery-code screen
 * with that phone and closes this one, while any other status or failure ends in an info dialog.
 * init must run before sendRecoveryClick, which reads the view field init sets.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IForgotPasswordActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.RecoveryCodeActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IForgotPasswordActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ForgotPasswordActivityPresenterImpl implements IForgotPasswordActivityPresenter {

    private static final String TAG = ForgotPasswordActivityPresenterImpl.class.getSimpleName();

    private IForgotPasswordActivity view;
    /**
     * Starts true, so no request goes out until a validation result with an empty message clears
     * it; any non-empty message sets it back to true.
     */
    private boolean isValidError = true;

    @Override
    public void init(IForgotPasswordActivity view) {
        this.view = view;
        checkValidation(view.getPhone());
    }

    @Override
    public void sendRecoveryClick(@NonNull String phoneCode, @NonNull String phoneNumber) {
        view.hideSoftwareKeyboard();
        // Puts the given number back into the same phone field the validation subscription was
        // made on, before the flag is read below.
        view.getPhone().setText(phoneNumber);
        if (!isValidError) {
            view.showProgress();
            // Plain concatenation with no separator, so code "+44" and number "7000" give
            // "+447000"; the same string is sent to the server and handed to the next screen.
            final String phone = String.format("%s%s", phoneCode, phoneNumber);
            API.getInstance().forgotPassword(phone, new DataManager(view.getContext()).getUserRole())
                    .subscribe(
                            objectResponse -> {
                                // Only an exact 200 counts as success; every other status,
                                // including other 2xx codes, takes the error branch.
                                if (objectResponse.code() == 200) {
                                    view.hideProgress();
                                    RecoveryCodeActivity_.intent(view.getContext())
                                            .phone(phone).start();
                                    view.finish();
                                } else {
                                    view.hideProgress();
                                    try {
                                        // The error body is parsed as JSON into
                                        // APIErrorResponseModel, and its toString text becomes the
                                        // dialog message.
                                        APIErrorResponseModel errorResponse =
                                                new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class);

                                        view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponse.toString());

                                    } catch (IOException e) {
                                        // A read failure shows the connection dialog.
                                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                                view.getContext().getString(R.string.check_internet_connections));
                                        e.printStackTrace();
                                    }
                                }
                            }, throwable -> {
                                view.hideProgress();
                                // These three network failures show the connection dialog; any other
                                // error, also one thrown while handling the response, a general one.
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
                            }
                    );
        }
    }

    /**
     * The returned flag is read right after subscribing and init ignores it; sendRecoveryClick
     * reads the field itself.
     */
    private boolean checkValidation(@NonNull EditText phone) {
        ValidationUtils.phoneValidation(view.getContext(), phone)
                .subscribe(result -> {
                    view.setEmailError(result.getMessage());
                    // An empty message means the phone passed validation.
                    isValidError = !result.getMessage().isEmpty();
                });

        return isValidError;
    }
}
