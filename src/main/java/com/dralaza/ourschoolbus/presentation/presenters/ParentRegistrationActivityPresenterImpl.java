/*
 * Runs the parent sign-up screen: it validates the form fields, sends the registration request and
 * shows the outcome in dialogs, and it also searches schools by text. `init` attaches the view and
 * subscribes five field validators. Each validator result updates that field's error message and
 * its bit in a shared `BitSet`. `sendRegistrationRequest` reads those bits along with password,
 * confirmation and terms checks, and calls the API only when nothing failed. The responses are
 * then routed to handlers that update the view and store the auth token and role.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.EditText;

import com.github.phajduk.rxvalidator.RxValidationResult;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIParentRegisterModel;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IParentRegistrationActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentRegistrationActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import retrofit2.Response;

public class ParentRegistrationActivityPresenterImpl implements IParentRegistrationActivityPresenter {

    private static final String TAG = ParentRegistrationActivityPresenterImpl.class.getSimpleName();

    /**
     * Set only by `init`, and every other method dereferences it, so `init` must run before any
     * request or callback.
     */
    private IParentRegistrationActivity view;
    /**
     * One bit per field, set while that field's last validation result was an error.
     */
    private final BitSet validateError = new BitSet();

    @Override
    public void init(IParentRegistrationActivity view) {
        // The view must be assigned before `checkValidation`, because the validators are built
        // with `view.getContext()`.
        this.view = view;
        checkValidation(view.getName(), view.getEmail(), view.getPhone(), view.getPassword(), view.getRetypePassword());
    }

    @Override
    public void sendRegistrationRequest(String name, String email, String phoneCode, String phoneNumber, String password,
                                        String retypePassword, ArrayList<String> schools) {
        // The passed values are written back into the name, phone and password fields; email is
        // not written back.
        view.getName().setText(name);
        view.getPhone().setText(phoneNumber);
        view.getPassword().setText(password);
        view.getRetypePassword().setText(retypePassword);
        view.hideSoftwareKeyboard();

        // The local counter shadows the `BitSet` field, and any value above zero blocks the
        // request.
        int validateError = 0;

        // All five field bits together add at most one to the count, however many fields failed.
        if (!this.validateError.isEmpty()) {
            validateError++;
        }

        // An empty password or confirmation counts as an error, but this branch sets no message
        // for it.
        if (password.isEmpty() || retypePassword.isEmpty()) {
            validateError++;
        } else {
            // For example, with valid fields, passwords "abc" and "abd", and the box checked, the
            // count ends at 1, the confirmation error is shown and no request is sent.
            if (!password.equals(retypePassword)) {
                view.setRetypePasswordError(
                        view.getContext().getString(R.string.new_password_and_confirmation_do_not_match)
                );
                validateError++;
            }
        }

        // The terms error is cleared when the box is checked, so a message from an earlier attempt
        // disappears.
        if (!view.getCheckBox().isChecked()) {
            view.setTermsConditionsError(view.getContext().getString(R.string.terms_and_conditions_error));
            validateError++;
        } else {
            view.setTermsConditionsError(null);
        }

        if (validateError <= 0) {
            // Progress is shown before subscribing, and each of the two handlers hides it again.
            view.showProgress();
            API.getInstance()
                    .submitRegistrationRequest("YOUR_API_KEY", name, email,
                            phoneCode, phoneNumber, password, retypePassword, schools)
                    .subscribe(objectResponse -> handleRegistrationResponse(objectResponse),
                            throwable -> handleRegistrationError(throwable));
        }
    }

    final void handleRegistrationResponse(Response<APIParentRegisterModel> objectResponse) {
        view.hideProgress();
        // Only exactly 200 is success; a status such as 201 takes the error-body branch below.
        if (objectResponse.code() == 200) {
            Log.e(TAG, "sendRegistrationRequest: ---> " + objectResponse.body().toString());
            // The token and role are stored before the success dialog is shown, and the dialog
            // gets true where the other dialogs get false.
            DataManager dataManager = new DataManager(view.getContext());
            dataManager.setAuthToken(objectResponse.body().getApiToken());
            dataManager.setUserRole(objectResponse.body().getUserRole());
            view.showInfoDialog(view.getContext().getString(R.string.success_text),
                    objectResponse.body().getSuccessLogout(),
                    true);
        } else {
            // Any other status is read as a JSON error body; if reading it throws, the connection
            // dialog is shown.
            try {
                APIErrorResponseModel error = new Gson().fromJson(objectResponse.errorBody().string(), APIErrorResponseModel.class);
                view.showInfoDialog(view.getContext().getString(R.string.error_text), error.toString(), false);
            } catch (IOException e) {
                view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text),
                        view.getContext().getString(R.string.check_internet_connections), false);
                e.printStackTrace();
            }
        }

    }

    /**
     * Lookup, connect and timeout failures produce the connection dialog; any other throwable a
     * general one.
     */
    final void handleRegistrationError(Throwable throwable) {
        view.hideProgress();
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException) {
            view.showInfoDialog(
                    view.getContext().getString(R.string.connection_lost_text),
                    view.getContext().getString(R.string.check_internet_connections), false);
        } else {
            view.showInfoDialog(view.getContext().getString(R.string.error_text),
                    view.getContext().getString(R.string.request_failed_text), false);
        }
        // The stack trace is printed after the dialog, in both branches.
        throwable.printStackTrace();
    }

    @Override
    public void searchSchoolRequest(String searchText) {
        // Failures here are only printed; no dialog or progress indicator is involved.
        API.getInstance()
                .searchSchool(searchText, "YOUR_API_KEY")
                .subscribe(response -> handleSearchSchoolResponse(response),
                        throwable -> throwable.printStackTrace());
    }

    final void handleSearchSchoolResponse(Response<List<APISearchSchoolModel>> response) {
        // Any status other than 200 is dropped, so the view keeps whatever result it had before.
        if (response.code() == 200) {
            view.setSearchSchoolResult(response.body());
        }
    }

    /**
     * Each field's validator is subscribed once, with bit indices 0 for name, 1 for email, 2 for
     * phone, 3 for password and 4 for confirmation. These are the same indices the handlers below
     * write.
     */
    private void checkValidation(@NonNull EditText name, @NonNull EditText email, @NonNull EditText phone,
                                 @NonNull EditText password, @NonNull EditText retypePassword) {
        ValidationUtils.nameValidation(view.getContext(), name)
                .subscribe(result -> handleNameValidation(result),
                        throwable -> throwable.printStackTrace());
        ValidationUtils.emailValidation(view.getContext(), email)
                .subscribe(result -> handleEmailValidation(result),
                        throwable -> throwable.printStackTrace());
        ValidationUtils.phoneValidation(view.getContext(), phone)
                .subscribe(result -> handlePhoneValidation(result),
                        throwable -> throwable.printStackTrace());
        // The two password subscriptions pass no error callback, unlike the three above.
        ValidationUtils.passwordValidation(view.getContext(), password)
                .subscribe(result -> handlePasswordValidation(result));
        // The confirmation field is checked with the same password rule; matching against the
        // password happens only in `sendRegistrationRequest`.
        ValidationUtils.passwordValidation(view.getContext(), retypePassword)
                .subscribe(result -> handleRetypePasswordValidation(result));
    }

    final void handleNameValidation(RxValidationResult result) {
        // The message is passed to the view even when it is empty.
        view.setNameError(result.getMessage());
        // An empty message means valid and clears the bit. For example, a message like "Name
        // required" sets bit 0, and `sendRegistrationRequest` then counts one error.
        validateError.set(0, !result.getMessage().isEmpty());
    }

    final void handleEmailValidation(RxValidationResult result) {
        view.setEmailError(result.getMessage());
        // Same rule as the name field, on bit 1.
        validateError.set(1, !result.getMessage().isEmpty());
    }

    final void handlePhoneValidation(RxValidationResult result) {
        view.setPhoneError(result.getMessage());
        // Same rule, on bit 2.
        validateError.set(2, !result.getMessage().isEmpty());
    }

    final void handlePasswordValidation(RxValidationResult result) {
        view.setPasswordError(result.getMessage());
        // Same rule, on bit 3.
        validateError.set(3, !result.getMessage().isEmpty());
    }

    final void handleRetypePasswordValidation(RxValidationResult result) {
        view.setRetypePasswordError(result.getMessage());
        // Same rule, on bit 4. The mismatch message set in `sendRegistrationRequest` does not
        // touch this bit.
        validateError.set(4, !result.getMessage().isEmpty());
    }

}
