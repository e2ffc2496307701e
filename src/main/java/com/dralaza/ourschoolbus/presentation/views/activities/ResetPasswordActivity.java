/*
 * Takes a new password and its confirmation, and sends them to the presenter when the done menu
 * item is tapped, together with the phone and recovery code received as extras. The presenter
 * reports back through the error setters, the progress toggles and showInfoDialog. The activity
 * passes itself as the dialog callback, so the info dialog's positive button opens LoginActivity_
 * and closes this screen. isSuccess is not read, so this happens after any info dialog. Back and
 * up both just finish.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.ResetPasswordActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IResetPasswordActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IResetPasswordActivity;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity implements IResetPasswordActivity,IInformationDialogFragmentCallBack {

    @ViewById(R.id.new_password_text_input_layout)
    TextInputLayout newPasswordTextInputLayout;

    @ViewById(R.id.confirmation_password_text_input_layout)
    TextInputLayout confirmationPasswordTextInputLayout;

    @ViewById(R.id.new_password_text_input_edit_text)
    TextInputEditText newPasswordInputEditText;

    @ViewById(R.id.confirmation_password_text_input_edit_text)
    TextInputEditText confirmationPasswordTextInputEditText;

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.reset_password_screen_progress_bar)
    ProgressBar progressBar;

    @Extra
    String phone;

    @Extra
    String code;

    private static final String TAG = "ResetPasswordActivity";

    private String authToken;

    private IResetPasswordActivityPresenter presenter;

    private String email;

    private ActionBar actionBar;

    /**
     * Given to displayDialog and checked in positiveButtonClicked, so only this screen's info
     * dialog leads to the login screen.
     */
    private static final String INFO_DIALOG_TAG = "info_dialog";

    @AfterViews
    void init() {
        presenter = new ResetPasswordActivityPresenterImpl();
        presenter.init(this);

        actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(R.string.reset_password);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, and the up arrow routes here as well.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                Log.e(TAG, "onOptionsItemSelected: -----> [DONE]");
                // Both passwords are sent exactly as typed, without trimming, and the presenter
                // does the checks.
                presenter.resetPassword(
                        phone,
                        code,
                        newPasswordInputEditText.getText().toString(),
                        confirmationPasswordTextInputEditText.getText().toString());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                return result;
        }
        return true;
    }
    @Override
    public void showProgress() {
        // The form is hidden while a request runs, so done cannot be triggered through its fields
        // until hideProgress.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        displayDialog(title, message, getString(R.string.ok_text), null, INFO_DIALOG_TAG, this);
    }

    @Override
    public void setNewPasswordError(String errorMessage) {
        newPasswordTextInputLayout.setError(errorMessage);
    }

    @Override
    public void setRetypePasswordError(String errorMessage) {
        confirmationPasswordTextInputLayout.setError(errorMessage);
    }

    @Override
    public EditText getRetypePassword() {
        return confirmationPasswordTextInputEditText;
    }

    @Override
    public EditText getNewPassword() {
        return newPasswordInputEditText;
    }

    @Override
    public void positiveButtonClicked(String tag) {
        // Dialog callbacks for other tags, or a null tag, are ignored.
        if (tag != null && tag.equals(INFO_DIALOG_TAG)) {
            LoginActivity_.intent(this).start();
            finish();
        }
    }

    @Override
    public void negativeButtonClicked(String tag) {
    }

}
