/*
 * Signs a user in with a phone code, number and password, and sends anyone who already has a
 * stored auth token straight to the main map screen. Input goes to the presenter, which reports
 * back through progress, field errors and an info dialog. Other taps open parent registration,
 * password recovery or an email chooser for contacting support.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.presentation.presenters.LoginActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ILoginActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ILoginActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements ILoginActivity {

    private static final String TAG = "LoginActivity";

    @ViewById(R.id.root_main_layout)
    LinearLayout rootLayout;
    @ViewById(R.id.login_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.password_text_input_layout)
    TextInputLayout passwordTextInputLayout;
    @ViewById(R.id.login_text_input_edit_text)
    PhoneEditLayout loginEditText;
    @ViewById(R.id.password_text_input_edit_text)
    TextInputEditText passwordEditText;
    @ViewById(R.id.contact_us_text_view)
    TextView contactUsText;


    private ILoginActivityPresenter presenter;

    /**
     * The presenter is wired and its registration service started before the token check, so both
     * still run even when the screen redirects at once.
     */
    @AfterViews
    void init() {
        // The string resource holds markup, so Html.fromHtml renders it as styled text.
        contactUsText.setText(Html.fromHtml(getString(R.string.contact_us_text)));
        presenter = new LoginActivityPresenterImpl();
        presenter.init(this);
        presenter.startRegistrationService();
        // The login field is a phone field with its icon hidden and a number required.
        loginEditText.setVisibilityPhoneIcon(false);
        loginEditText.setPhoneRequiered(true);
        DataManager dataManager = new DataManager(this);
        // A stored token skips the form: the four extras from the launching intent are forwarded
        // unchanged, and finish drops this screen so back does not return to it.
        if (dataManager.getAuthToken() != null) {
            MainMapActivity_.intent(this)
                    .studentCode(getIntent().getStringExtra("student_code"))
                    .studentName(getIntent().getStringExtra("student_name"))
                    .driverPhone(getIntent().getStringExtra("driverPhone"))
                    .driverMessage(getIntent().getStringExtra("driverMessage"))
                    .start();
            finish();
        }
    }

    @Click(R.id.login_button)
    void loginButtonClick() {
        // All three values are trimmed, so leading or trailing spaces in the password are dropped
        // as well.
        presenter.login(loginEditText.getPhoneCode().trim(), loginEditText.getPhoneNumber().trim(), passwordEditText.getText().toString().trim());
    }

    @Click(R.id.contact_us_text_view)
    void contactUsClick() {
        // ACTION_SEND with a plain text type, shown through a chooser, lets the user pick any app
        // that can send it; address, subject and body all come from string resources.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address_text)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_text));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_text));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_text)));
    }

    @Click(R.id.parent_registration_text)
    void registrationParentClick() {
        // This screen is finished on the way to registration, while forgot-password below keeps it
        // on the back stack so back returns here.
        ParentRegistrationActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.forgot_password_button)
    void forgotPasswordButtonClick() {
        ForgotPasswordActivity_.intent(this).start();
    }


    @Override
    public void showProgress() {
        rootLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        rootLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void setLoginError(String errorMessage) {
        loginEditText.showError(errorMessage);
    }

    @Override
    public void setPasswordError(String errorMessage) {
        passwordTextInputLayout.setError(errorMessage);
    }

    @Override
    public void showInfoDialog(String title, String message) {
        // With no callback, OK only closes the dialog and the user stays on the login form.
        displayDialog(title,
                message,
                getString(R.string.ok_text),
                null,
                "info_dialog", null);
    }

    @Override
    public EditText getLogin() {
        // Returns the number field inside the phone layout, not the whole layout.
        return loginEditText.getPhoneNumberEditText();
    }

    @Override
    public EditText getPassword() {
        return passwordEditText;
    }
}
