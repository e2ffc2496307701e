/*
 * Screen where the user enters a student code and confirms it with the Done menu action, which
 * hands the trimmed code to an add-child presenter that was given this activity as its view. The
 * activity can be started with a code and a name as extras, which prefill the field and show a
 * confirmation message. Progress swaps the form for an inline spinner, and an info dialog closes
 * the screen when its OK button is tapped.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.AddChildActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IAddChildActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IAddChildActivity;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_child)
public class AddChildActivity extends BaseActivity implements IAddChildActivity, IInformationDialogFragmentCallBack {

    private static final String TAG = "AddChildActivity";

    @ViewById(R.id.child_code_text_input_layout)
    TextInputLayout studentCodeInputLayout;

    @ViewById(R.id.child_code_text_input_edit_text)
    TextInputEditText studentCodeEditText;

    @ViewById(R.id.child_add_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    LinearLayout rootMainLinearLayout;

    @ViewById(R.id.student_info_approved_text_view)
    TextView studentApprovedMessage;

    /**
     * Optional launch extras, injected before init runs; studentName only matters when studentCode
     * is also present.
     */
    @Extra
    public String studentName;

    @Extra
    public String studentCode;

    private IAddChildActivityPresenter presenter;

    @AfterViews
    void init(){
        // Views are bound by now. The presenter is created and given this activity as its view
        // before anything else can call into it.
        presenter = new AddChildActivityPresenterImpl();
        presenter.init(this);
        // The result is used without a null check, so the theme must supply an action bar or the
        // next call throws.
        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.add_student);

        // Example: a non-empty code such as "X1" with a non-empty name prefills "X1" and shows the
        // message; a name without a code changes nothing.
        if(studentCode !=null  && !TextUtils.isEmpty(studentCode)){
            if(studentName != null && !TextUtils.isEmpty(studentName)){
                studentApprovedMessage.setText(getString(R.string.student_name_was_assigned_to_your_students_list_to_confirm_tap_done_button,studentName));
            }
            studentCodeEditText.setText(studentCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        // Returning true makes the Done item appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so both handled cases report the event as consumed; only the default branch
        // defers to the superclass.
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                Log.e(TAG, "onOptionsItemSelected: -----> [DONE]");
                // Whitespace-only input counts as empty: "  " trims to "" and sets the layout's
                // error instead of calling the presenter.
                if(TextUtils.isEmpty(studentCodeEditText.getText().toString().trim())){
                    studentCodeInputLayout.setError(getString(R.string.code_is_required));
                } else {
                    // The same trimmed text is sent, so surrounding spaces never reach the
                    // presenter.
                    presenter.addChildCode(studentCodeEditText.getText().toString().trim());
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Replaces the base dialog-based progress: the form is hidden and an inline bar shown, so no
     * progress_dialog fragment is created here.
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        rootMainLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        rootMainLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        String tag = "info_dialog";
        // The tag must match the one checked in positiveButtonClicked. Null is passed for the
        // negative label, so OK is the only labelled button.
        displayDialog(title,message,getString(R.string.ok_text),null,tag,this);
    }

    @Override
    public void positiveButtonClicked(String tag) {
        // Only the info dialog's OK closes the screen; any other tag is ignored.
        if(tag != null && tag.equals("info_dialog")){
            finish();
        }
    }

    /**
     * Nothing to do, because the dialogs this activity shows pass no negative label.
     */
    @Override
    public void negativeButtonClicked(String tag) {

    }
}
