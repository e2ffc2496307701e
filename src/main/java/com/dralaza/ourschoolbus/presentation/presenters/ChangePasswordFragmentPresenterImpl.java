/*
 * Validates the three password fields and sends a change-password request only when all three have
 * passed validation and the new and retyped passwords match. init stores the view, marks every
 * field as failing, and then subscribes to validation for each field. Each validation result
 * writes that field's error message to the view and sets or clears the field's bit. changePassword
 * reads those bits before doing anything else. A sent request shows progress, and its response or
 * failure is turned into an info dialog after progress is hidden.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChangePasswordFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangePasswordFragment;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.BitSet;

public class ChangePasswordFragmentPresenterImpl implements IChangePasswordFragmentPresenter {

    private static final String TAG = ChangePasswordFragmentPresenterImpl.class.getSimpleName();
    private IChangePasswordFragment view;

    /**
     * One bit per field (old, new, retyped), each set until that field's validation result has an
     * empty message, so no request is sent while any field is empty or shows an error.
     */
    private final BitSet isValidError = new BitSet();

    @Override
    public void init(IChangePasswordFragment view) {
        this.view = view;
        // set(0, 3) sets bits 0, 1 and 2 (the end is exclusive), so no request goes out until each
        // field's validation has reported an empty message.
        isValidError.set(0, 3);
        // Must come after the view is stored, because the validation callbacks write their error
        // messages through it.
        checkValidation(view.getOldPassword(), view.getNewPassword(), view.getRetypePassword());
    }

    @Override
    public void doneChangePassword() {
        view.getActivityPresenter().doneChangePassword();
    }

    @Override
    public void changePassword(@NonNull String oldPassword, @NonNull String newPassword, @NonNull String retypePassword) {
        // A set bit means a field failed or has not reported yet, so the given strings are only
        // written back into their fields and nothing is sent.
        if (!isValidError.isEmpty()) {
            view.getOldPassword().setText(oldPassword);
            view.getNewPassword().setText(newPassword);
            view.getRetypePassword().setText(retypePassword);
        } else {
            // With an empty new or retyped value the method ends here with no request and no
            // message.
            if (!newPassword.isEmpty() && !retypePassword.isEmpty()) {
                // The per-field validation does not cover a mismatch, so it is checked here and
                // shown on the retype field; for example, "abc123" and "abc124" give that error
                // and send nothing.
                if (!newPassword.equals(retypePassword)) {
                    view.setRetypePasswordError(view.getContext().getString(R.string.new_password_and_confirmation_do_not_match));
                } else {
                    view.showProgress();
                    String authToken = new DataManager(view.getContext()).getAuthToken();
                    // The retyped value is sent along with the other two, and the auth token is
                    // read fresh from DataManager on each call.
                    API.getInstance().changeUserPassword(authToken, oldPassword, newPassword, retypePassword)
                        .subscribe(response -> {
                            view.hideProgress();
                            // Only exactly 200 counts as success; any other code, 204 included,
                            // goes to the error branch and has its error body parsed.
                            if (response.code() == 200) {
                                String outputMessage = view
                                    .getContext()
                                    .getString(R.string.password_has_been_changed_successfully);
                                // The last argument is true only in this success dialog and false
                                // in every failure dialog below.
                                view.showInfoDialog(view.getContext().getString(R.string.success_text),
                                    outputMessage,
                                    true);
                            } else {
                                try {
                                    // Gson maps the error body onto APIErrorResponseModel, and
                                    // that model's toString becomes the dialog text.
                                    APIErrorResponseModel error = new Gson().fromJson(
                                        response.errorBody().string(),
                                        APIErrorResponseModel.class);
                                    view.showInfoDialog(view.getContext().getString(R.string.error_text),
                                        error.toString(),
                                        false);
                                } catch (IOException e) {
                                    // If the error body cannot be read, the connection dialog is
                                    // shown. The keyboard is still hidden below.
                                    view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                        view.getContext().getString(R.string.check_internet_connections),
                                        false);
                                    e.printStackTrace();
                                }
                            }
                            // Runs after both the success and the server-error branches; the
                            // throwable handler below does not hide the keyboard.
                            view.hideSoftwareKeyboard();
                        }, throwable -> {
                            view.hideProgress();
                            // Unknown host, refused connection and timeout get the connection dialog.
                            // Every other failure gets a general one.
                            if (throwable instanceof UnknownHostException
                                || throwable instanceof ConnectException
                                || throwable instanceof SocketTimeoutException) {
                                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                                    view.getContext().getString(R.string.check_internet_connections),
                                    false);
                            } else {
                                view.showInfoDialog(view.getContext().getString(R.string.error_text),
                                    view.getContext().getString(R.string.request_failed_text),
                                    false);
                            }
                            throwable.printStackTrace();
                        });
                }
            }
        }
    }

    private void checkValidation(@NonNull EditText oldPassword, @NonNull EditText newPassword, @NonNull EditText retypePassword) {
        ValidationUtils.passwordValidation(view.getContext(), oldPassword)
            .subscribe(result -> {
                view.setOldPasswordError(result.getMessage());
                // set(index, boolean) sets the bit when a message is present and clears it when
                // the message is empty.
                isValidError.set(0, !result.getMessage().isEmpty());
            });
        ValidationUtils.passwordValidation(view.getContext(), newPassword)
            .subscribe(result -> {
                view.setNewPasswordError(result.getMessage());
                isValidError.set(1, !result.getMessage().isEmpty());
            });
        ValidationUtils.passwordValidation(view.getContext(), retypePassword)
            .subscribe(result -> {
                view.setRetypePasswordError(result.getMessage());
                isValidError.set(2, !result.getMessage().isEmpty());
            });
    }
}
