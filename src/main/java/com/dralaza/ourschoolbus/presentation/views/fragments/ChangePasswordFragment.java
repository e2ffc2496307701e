/*
 * Shows a change-password form with old, new and retype fields and passes the input to a presenter
 * created in init. The fragment gives that presenter access to the fields, setters for per-field
 * errors and a progress state. A "done" menu action appears once any field holds non-blank text:
 * every keystroke invalidates the options menu, which rebuilds it and checks the fields again.
 * Pressing done sends the trimmed values to the presenter, and the result appears in an
 * information dialog whose positive button hands control to the activity presenter set through
 * setActivityPresenter.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.ChangePasswordFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChangePasswordFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangePasswordFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_password)
public class ChangePasswordFragment extends Fragment implements IChangePasswordFragment,
        IInformationDialogFragmentCallBack {
    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.change_password_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.old_password_text_input_layout)
    TextInputLayout oldPasswordTextInputLayout;
    @ViewById(R.id.old_password_text_input_edit_text)
    TextInputEditText oldPasswordEditText;
    @ViewById(R.id.new_password_text_input_layout)
    TextInputLayout newPasswordTextInputLayout;
    @ViewById(R.id.new_password_text_input_edit_text)
    TextInputEditText newPasswordEditText;
    @ViewById(R.id.retype_password_text_input_layout)
    TextInputLayout retypePasswordTextInputLayout;
    @ViewById(R.id.retype_password_text_input_edit_text)
    TextInputEditText retypePasswordEditText;

    private IChangePasswordFragmentPresenter presenter;
    private IMainMapActivityPresenter activityPresenter;

    @AfterViews
    void init() {
        // The presenter is created only after the views are bound, so it receives a fragment whose
        // fields are already filled.
        presenter = new ChangePasswordFragmentPresenterImpl();
        presenter.init(this);
        // Without this flag onCreateOptionsMenu is never called for this fragment and the done
        // action would not appear.
        setHasOptionsMenu(true);
        // One watcher serves all three fields, because each change only has to trigger a menu
        // refresh.
        oldPasswordEditText.addTextChangedListener(mTextEditorWatcher);
        newPasswordEditText.addTextChangedListener(mTextEditorWatcher);
        retypePasswordEditText.addTextChangedListener(mTextEditorWatcher);
    }

    @Override
    public void showProgress() {
        // The form is hidden while the progress bar shows, so it cannot be edited or submitted
        // again meanwhile.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done_menu, menu);
        MenuItem doneItem = menu.findItem(R.id.action_done);
        // This runs again after each invalidateOptionsMenu, so the action's visibility follows the
        // current field contents.
        doneItem.setVisible(showDoneAction());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Surrounding whitespace is trimmed before the presenter sees the values, so "  abc "
            // is sent as "abc".
            presenter.changePassword(oldPasswordEditText.getText().toString().trim(),
                    newPasswordEditText.getText().toString().trim(),
                    retypePasswordEditText.getText().toString().trim());
        }

        // The superclass result is returned even when done was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // The dialog is given this fragment as its callback target, together with isSuccess.
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .build()
                .setCallBack(this, isSuccess)
                .show(getActivity().getSupportFragmentManager(), "info_dialog");
    }

    @Override
    public void hideSoftwareKeyboard() {
        // The window token comes from the focused view; if nothing has focus, the keyboard is left
        // as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setOldPasswordError(String errorMessage) {
        oldPasswordTextInputLayout.setError(errorMessage);
    }

    @Override
    public void setNewPasswordError(String errorMessage) {
        newPasswordTextInputLayout.setError(errorMessage);
    }

    @Override
    public void setRetypePasswordError(String errorMessage) {
        retypePasswordTextInputLayout.setError(errorMessage);
    }

    @Override
    public EditText getOldPassword() {
        return oldPasswordEditText;
    }

    @Override
    public EditText getNewPassword() {
        return newPasswordEditText;
    }

    @Override
    public EditText getRetypePassword() {
        return retypePasswordEditText;
    }

    @Override
    public void positiveButtonClicked(String dialogTag) {
        // Relies on the activity presenter passed in through setActivityPresenter; nothing else in
        // this class sets it.
        activityPresenter.doneChangePassword();
    }

    @Override
    public void negativeButtonClicked(String dialogTag) {

    }

    private boolean showDoneAction() {
        // True when any field holds non-whitespace text; a retype field containing only spaces
        // still counts as empty.
        return !oldPasswordEditText.getText().toString().trim().isEmpty() ||
                !newPasswordEditText.getText().toString().trim().isEmpty() ||
                !retypePasswordEditText.getText().toString().trim().isEmpty();
    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Makes the activity rebuild its menu, which calls onCreateOptionsMenu and so
            // evaluates showDoneAction again.
            getActivity().invalidateOptionsMenu();
        }

        public void afterTextChanged(Editable s) {
        }
    };

}
