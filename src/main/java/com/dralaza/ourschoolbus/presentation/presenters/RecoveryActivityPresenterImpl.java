/*
 * Drives the password-recovery screen. It first asks the server to send a recovery code to a phone
 * number, then checks the code the user enters and, if it is accepted, opens the reset-password
 * screen with that phone and code. `init` must run first, because both request methods use the
 * stored view to show dialogs, progress and navigation. In both methods only an HTTP 200 counts as
 * success. Any other response has its error body parsed with Gson and shown in an error dialog.
 * Unknown-host, connect and timeout failures show a connection-lost dialog.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IRecoveryCodeActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.ResetPasswordActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRecoveryCodeActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Response;

public class RecoveryActivityPresenterImpl implements IRecoveryCodeActivityPresenter {

    private IRecoveryCodeActivity view;

    @Override
    public void init(IRecoveryCodeActivity view) {
        this.view = view;
    }

    @Override
    public void sendRecoveryClick(@NonNull String phone) {
        view.hideSoftwareKeyboard();
        // The user role comes from a DataManager built on the view's context for each call, so the
        // request uses whatever role is stored at click time.
        API.getInstance().forgotPassword(phone, new DataManager(view.getContext()).getUserRole()).subscribe(objectResponse -> {
            if (objectResponse.code() == 200) {
                // Only an exact 200 counts as success; a 201 or 204 would fall into the error
                // branch.
                view.showInfoDialog("",view.getContext().getString(R.string.resent_code_message));
                view.hideProgress();
            } else {
                view.hideProgress();
                try {
                    // The raw error body is read as a string and mapped to APIErrorResponseModel;
                    // if reading the body throws IOException, the error is only logged and no
                    // dialog appears.
                    view.showInfoDialog(view.getContext().getString(R.string.error_text),new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class).toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The button is re-enabled after both success and server error, so the user can
            // request another code.
            view.enableRecoveryButton();
        }, throwable -> {
            view.hideProgress();
            view.enableRecoveryButton();
            // Only these three network exceptions produce a dialog; any other failure is only
            // printed, after progress is hidden and the button is re-enabled.
            if(throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),view.getContext().getString(R.string.check_internet_connections));
            }
            throwable.printStackTrace();
        });
    }

    @Override
    public void resetPasswordCode(String phone, String code) {
        view.showProgress();
        API.getInstance().checkRecoveryCodeRequest(phone,code).subscribe(objectResponse -> {
            if (objectResponse.code() == 200) {
                view.hideProgress();
                // Phone and code are passed as extras so the next screen can send them with the
                // new password; finishing removes this screen from the back stack.
                ResetPasswordActivity_.intent(view.getContext()).phone(phone).code(code).start();
                view.finish();
            } else {
                view.hideProgress();
                try {
                    view.showInfoDialog(view.getContext().getString(R.string.error_text),new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class).toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, throwable -> {
            view.hideProgress();
            if(throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),view.getContext().getString(R.string.check_internet_connections));
            }
            throwable.printStackTrace();
        });
    }
}
