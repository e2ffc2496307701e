/*
 * Drives the student-registration screen. It validates the city and national-ID fields, checks on
 * the server whether a student with that national ID can be linked, searches schools and sends
 * link requests. `init` must be called first: it stores the view, creates the DataManager that
 * supplies the auth token, and subscribes the field validators once. The shared `validateError`
 * flag combines the results of those validators with the school check. `registerRequestStudent`
 * asks the view either to show a link dialog or to open the full registration form, depending on
 * whether the server returns a student id.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.github.phajduk.rxvalidator.RxValidationResult;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIRegisterStudentModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IRegistrationStudentActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRegistrationStudentActivity;
import com.dralaza.ourschoolbus.utils.ValidationUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RegistrationStudentActivityPresenterImpl implements IRegistrationStudentActivityPresenter {

    /**
     * Set to true by an empty school list or by any non-empty validator message. It is cleared
     * only at the start of registerRequestStudent.
     */
    private boolean validateError = false;

    private static final String TAG = RegistrationStudentActivityPresenterImpl.class.getSimpleName();

    private IRegistrationStudentActivity view;

    private DataManager dataManager;

    @Override
    public void init(IRegistrationStudentActivity view) {
        this.view = view;
        this.dataManager = new DataManager(view.getContext());
        // The validator subscriptions made here stay active for the life of the presenter, so they
        // must not be created again on each request.
        checkValidation(view.getCity(), view.getNatId());
    }

    @Override
    public void registerRequestStudent(String country, String city, ArrayList<String> schoolId, String natId) {
        // The flag is cleared for each attempt, and the given city and national ID are written
        // back into the fields before the school check runs.
        validateError = false;
        view.getNatId().setText(natId);
        view.getCity().setText(city);
        // An empty school list blocks the request. This check also guarantees that the later
        // schoolId.get(0) cannot throw.
        if(schoolId.isEmpty()) {
            validateError = true;
            view.setSchoolError(view.getContext().getString(R.string.school_is_required));
        }
        // Within this method only the school check decides the flag directly, though the
        // validators may also set it while they run.
        if(!validateError) {
            view.showProgress();
            API.getInstance().checkLinkingStudent(dataManager.getAuthToken(), natId)
                    .subscribe(apiRegisterStudentModelResponse -> {
                        if (apiRegisterStudentModelResponse.code() == 200) {
                            view.hideProgress();
                            // A non-null id means an existing student the account can link to,
                            // shown with the server's message; a null id opens the registration
                            // form with the national ID and the first selected school.
                            if (apiRegisterStudentModelResponse.body().getId() != null)
                                view.showLinkRequestDialog(apiRegisterStudentModelResponse.body().getMessage(), apiRegisterStudentModelResponse.body().getId());
                            else
                                view.showRegistrationForm(natId, schoolId.get(0));

                        } else {
                            view.hideProgress();
                            try {
                                // The server's error body is parsed into APIErrorResponseModel and
                                // shown. An IOException while reading it is only logged.
                                view.showInfoDialog(view.getContext().getString(R.string.error_text), new Gson().fromJson(apiRegisterStudentModelResponse.errorBody().string(), APIErrorResponseModel.class).toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }, throwable -> {
                        view.hideProgress();
                        // Only unknown-host, connect and timeout failures show the connection-lost
                        // dialog; other errors are just printed.
                        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                            view.showInfoDialog(view.getContext().getString(R.string.connection_lost_text), view.getContext().getString(R.string.check_internet_connections));
                        }
                        throwable.printStackTrace();
                    });
        }
    }

    @Override
    public void searchSchoolRequest(String searchText) {
        // Results reach the view only on a 200 response; other codes and failures leave the
        // current results unchanged.
        API.getInstance().searchSchool(searchText,"YOUR_API_KEY").subscribe(response -> {
            if(response.code() == 200){
                view.setSearchSchoolResult(response.body());
            }
        }, throwable -> throwable.printStackTrace());
    }

    @Override
    public void linkingStudent(String studentId) {
        API.getInstance().linkingStudent(dataManager.getAuthToken(), studentId)
                .subscribe(apiRegisterStudentModelResponse -> {
                    // A non-200 response is silently ignored, so the user sees the register dialog
                    // only when linking succeeds.
                    if (apiRegisterStudentModelResponse.code() == 200)
                        view.showRegisterDialog(apiRegisterStudentModelResponse.body().getMessage());
                },throwable -> throwable.printStackTrace());
    }


    /**
     * Each validator emits a result with a message. The message is shown as the field's error, and
     * an empty message means the field is valid.
     */
    private void checkValidation(@NonNull EditText city,
                                 @NonNull EditText natId) {

        ValidationUtils.cityValidation(view.getContext(), city)
                .subscribe(result -> {
                    view.setCityError(result.getMessage());
                    // OR-ing with the current value means a valid result never clears an earlier
                    // error; only registerRequestStudent resets the flag.
                    validateError = (!result.getMessage().isEmpty() || validateError);
                });

        ValidationUtils.nationalIDValidation(view.getContext(), natId)
                .subscribe(result -> {
                    view.setNatIdError(result.getMessage());
                    // The national-ID result updates the same shared flag, so an error in either
                    // field marks the form invalid.
                    validateError = (!result.getMessage().isEmpty() || validateError);

                }, Throwable::printStackTrace);
    }

}
