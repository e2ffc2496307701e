/*
 * Collects the recovery code sent to the phone number passed in as an extra, and hands the code
 * and that phone to the presenter. init creates the presenter and binds it to this view, and the
 * click handlers use it afterwards. The presenter drives the screen back through the view
 * interface: showProgress and hideProgress swap the progress bar with the main layout, and
 * showInfoDialog shows a one-button dialog. enableRecoveryButton turns the resend control back on
 * after resendRecoveryClick has turned it off.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.RecoveryActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IRecoveryCodeActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRecoveryCodeActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recovery_code)
public class RecoveryCodeActivity extends BaseActivity implements IRecoveryCodeActivity {

    @ViewById(R.id.code_text_input_layout)
    TextInputLayout codeInputLayout;

    @ViewById(R.id.code_text_input_edit_text)
    TextInputEditText codeEditText;

    @ViewById(R.id.info_message_text_view)
    TextView infoMessageTextView;

    @ViewById(R.id.resend_recovery_code_layout)
    LinearLayout resendRecoveryButton;

    @ViewById(R.id.recovery_code_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    RelativeLayout mainLayout;

    @Extra
    String phone;

    private IRecoveryCodeActivityPresenter presenter;

    @AfterViews
    void init() {
        presenter = new RecoveryActivityPresenterImpl();
        presenter.init(this);

        // Only a non-empty phone is put into the info message; otherwise the text view keeps its
        // layout text.
        if (phone != null && !TextUtils.isEmpty(phone)) {
            infoMessageTextView.setText(getString(R.string.message_info_recovery_code, phone));
        }

        ActionBar actionBar = getSupportActionBar();
        // The screen expects a support action bar; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        assert actionBar != null;
        actionBar.setTitle(R.string.recovery_code_text);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow closes this activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Click(R.id.resend_recovery_code_layout)
    void resendRecoveryClick() {
        presenter.sendRecoveryClick(phone);
        // The resend control stays disabled until the presenter calls enableRecoveryButton, so
        // repeated taps cannot send another request meanwhile.
        resendRecoveryButton.setEnabled(false);
    }

    @Click(R.id.reset_password_button)
    void continueClickButton(){
        // Input is trimmed first, so whitespace-only input counts as empty and shows the error;
        // for example "  1234 " is sent as "1234".
        if(TextUtils.isEmpty(codeEditText.getText().toString().trim())){
            codeInputLayout.setError(getString(R.string.pls_enter_code));
        } else {
            // An empty string clears any error left from an earlier empty submission.
            codeInputLayout.setError("");
            presenter.resetPasswordCode(phone, codeEditText.getText().toString().trim());
        }
    }

    @Override
    public void showProgress() {
        // The whole main layout is hidden while loading, so no input or clicks reach it until
        // hideProgress.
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
        // Passes no negative button text and a null callback, so closing the dialog triggers
        // nothing more here.
        displayDialog(title, message, getString(R.string.ok_text), null, "info_dialog", null);
    }

    @Override
    public void enableRecoveryButton() {
        resendRecoveryButton.setEnabled(true);
    }
}
