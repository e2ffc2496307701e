/*
 * Checks a new password and its retype, and sends the reset request only when both checks pass and
 * the two strings match. It then reports the outcome through the view. init stores the view and
 * subscribes validation to both password fields, and those subscriptions keep the isValidError
 * flag current for resetPassword to read. A 200 response shows a success dialog. Other codes have
 * their error body parsed into APIErrorResponseModel and shown, and network failures show a
 * connection-lost dialog. init must run before resetPassword.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IResetPasswordActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IResetPasswordActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ResetPasswordActivityPresenterImpl implements IResetPasswordActivityPresenter {

    private static final String TAG = "ResetPasswordActivityPresenterImpl";
    /**
     * Starts true, so resetPassword does nothing until a validation result with an empty message
     * has arrived.
     */
    private boolean isValidError = true;
    private IResetPasswordActivity view;

    @Override
    public void init(IResetPasswordActivity view) {
        this.view = view;
        // Must follow the assignment above, because checkValidation reads the view field.
        checkValidation(view.getNewPassword(), view.getRetypePassword());
    }

    @Override
    public void resetPassword(@NonNull String phone, @NonNull String code, @NonNull String newPassword, @NonNull String retypePassword) {
        view.hideSoftwareKeyboard();
        view.getNewPassword().setText(newPassword);
        view.getRetypePassword().setText(retypePassword);
        // When the flag is set, the call returns without sending anything and sets no message
        // here.
        if (!isValidError) {
            if (!newPassword.equals(retypePassword)) {
                view.setRetypePasswordError(view.getContext().getString(R.string.new_password_and_confirmation_do_not_match));
            } else {
                view.showProgress();
                API.getInstance().resetPassword(phone, code, newPassword, retypePassword).subscribe(objectResponse -> {
                    if (objectResponse.code() == 200) {
                        view.hideProgress();
                        view.showInfoDialog(view.getContext().getString(R.string.success_text), view.getContext().getString(R.string.password_has_been_reset_successfully), true);
                    } else {
                        try {
                            // The error body is read as a string and mapped with Gson, and its
                            // toString() becomes the dialog text. The finally block hides the
                            // progress even when reading the body throws.
                            APIErrorResponseModel errorResponseModel = new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class);
                            view.showInfoDialog(view.getContext().getString(R.string.error_text), errorResponseModel.toString(), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            view.hideProgress();
                        }
                    }
                }, throwable -> {
                    view.hideProgress();
                    // Only these three network exceptions produce a dialog. Any other failure is
                    // only logged, after the progress has been hidden.
                    if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                        view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections), false);
                    }
                    throwable.printStackTrace();
                });
            }
        }
    }

    private void checkValidation(@NonNull EditText newPassword, @NonNull EditText confirmPassword) {
        ValidationUtils.passwordValidation(view.getContext(), newPassword)
                .subscribe(rxValidationResult -> {
                    String errorMessage = rxValidationResult.getMessage();
                    view.setNewPasswordError(errorMessage);
                    isValidError = !errorMessage.isEmpty();
                });

        ValidationUtils.passwordValidation(view.getContext(), confirmPassword)
                .subscribe(rxValidationResult -> {
                    String errorMessage = rxValidationResult.getMessage();
                    view.setRetypePasswordError(errorMessage);
                    // Both subscriptions write the same flag, so it holds the result of whichever
                    // field emitted most recently.
                    isValidError = !errorMessage.isEmpty();
                });
    }

}
