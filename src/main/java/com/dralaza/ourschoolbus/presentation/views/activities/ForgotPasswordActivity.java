/*
 * Lets a user ask for password recovery by entering a phone code and number. The send button hands
 * both, trimmed, to the presenter, which drives the screen back through the progress methods, the
 * phone field error and an info dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.ForgotPasswordActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IForgotPasswordActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IForgotPasswordActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseActivity implements IForgotPasswordActivity {

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.forgot_password_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.phone_text_input_edit_text)
    PhoneEditLayout phoneEditText;

    private IForgotPasswordActivityPresenter presenter;

    /**
     * The presenter must be created and given this view here, since the send click calls it
     * straight away.
     */
    @AfterViews
    void init() {
        presenter = new ForgotPasswordActivityPresenterImpl();
        presenter.init(this);

    }

    @Click(R.id.send_recovery_button)
    void sendRecoveryButtonClick() {
        presenter.sendRecoveryClick(phoneEditText.getPhoneCode().trim(), phoneEditText.getPhoneNumber().trim());
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInfoDialog(String title, String message) {
        // Passes no callback, so OK triggers nothing here and the screen stays open for another
        // try.
        displayDialog(title,
                message,
                getString(R.string.ok_text),
                null,
                "info_dialog", null);
    }


    @Override
    public void setEmailError(String errorMessage) {
        // The error is shown on the phone field, the only input this screen has.
        phoneEditText.showError(errorMessage);
    }

    @Override
    public EditText getPhone() {
        // Returns the number field inside PhoneEditLayout, not the layout itself.
        return phoneEditText.getPhoneNumberEditText();
    }
}
