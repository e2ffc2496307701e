/*
 * Collects a parent's registration details, including one or more schools picked by search, and
 * hands them to the presenter to validate and submit. Each non-empty text typed in the school
 * field goes to the presenter, whose results come back through setSearchSchoolResult into the
 * autocomplete adapter. Picking a suggestion adds a deletable tag and records the school id in
 * selectedSchools; deleting a tag removes that id again. On submit the presenter reads the fields
 * through the getters, reports problems through the error setters and ends with showInfoDialog,
 * whose positive click opens the main map.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;
import com.dralaza.ourschoolbus.presentation.adapters.SearchSchoolAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.ParentRegistrationActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IParentRegistrationActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.commonview.PhoneEditLayout;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IParentRegistrationActivity;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_parent_registration)
public class ParentRegistrationActivity extends BaseActivity implements IParentRegistrationActivity, AdapterView.OnItemClickListener, IInformationDialogFragmentCallBack {
    @ViewById(R.id.registration_parent_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.registration_phone_number_layout)
    PhoneEditLayout phoneLayout;

    @ViewById(R.id.search_text_input_layout)
    TextInputLayout searchSchoolInputLayout;
    @ViewById(R.id.search_text_input_edit_text)
    AutoCompleteTextView searchSchoolEditText;

    @ViewById(R.id.name_text_input_layout)
    TextInputLayout nameInputLayout;
    @ViewById(R.id.name_text_input_edit_text)
    TextInputEditText nameEditText;

    @ViewById(R.id.email_text_input_layout)
    TextInputLayout emailInputLayout;
    @ViewById(R.id.email_text_input_edit_text)
    TextInputEditText emailEditText;

    @ViewById(R.id.new_password_text_input_layout)
    TextInputLayout newPasswordInputLayout;
    @ViewById(R.id.new_password_text_input_edit_text)
    TextInputEditText newPasswordEditText;

    @ViewById(R.id.retype_password_text_input_layout)
    TextInputLayout retypePasswordInputLayout;
    @ViewById(R.id.retype_password_text_input_edit_text)
    TextInputEditText retypePasswordEditText;
    @ViewById(R.id.terms_conditions_checkbox)
    CheckBox termsConditionsCheckBox;

    @ViewById(R.id.text_terms_error)
    TextView termsError;

    @ViewById(R.id.school_tag_group)
    TagView tagSchoolsGroup;

    @ViewById(R.id.terms_and_conditions_layout)
    LinearLayout termsAndConditionsLayout;

    @ViewById(R.id.terms_and_conditions_link_text)
    TextView termsLink;

    private Menu menu;

    private IParentRegistrationActivityPresenter presenter;

    /**
     * searchResult backs the autocomplete adapter. selectedSchools holds the picked school ids as
     * strings, in pick order and without duplicates, and stays in step with the tags shown.
     */
    private ArrayList<APISearchSchoolModel> searchResult;
    private ArrayList<String> selectedSchools;
    private SearchSchoolAdapter adapter;

    @AfterViews
    void init() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.parent_registration_text));

        termsLink.setText(Html.fromHtml(getString(R.string.terms_and_conditions)));

        // Both lists must exist before the presenter can deliver search results or the user can
        // pick a school.
        searchResult = new ArrayList<>();
        selectedSchools = new ArrayList<>();
        presenter = new ParentRegistrationActivityPresenterImpl();
        presenter.init(this);

        adapter = new SearchSchoolAdapter(this);
        searchSchoolEditText.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        searchSchoolEditText.setThreshold(1);
        searchSchoolEditText.setOnItemClickListener(this);

        tagSchoolsGroup.setOnTagDeleteListener((view, tag, position) -> {
            view.remove(position);
            // The tag id was stored as an int, so String.valueOf turns it back into the stored
            // string. This matches only when the school id is a plain decimal number, e.g. "42" →
            // 42 → "42".
            selectedSchools.remove(String.valueOf(tag.id));
        });
    }

    @Click(R.id.registration_parent_screen_submit_button)
    void submitButtonClick() {
        // selectedSchools is passed as the live list, not a copy. An empty list is sent when no
        // school was chosen.
        presenter.sendRegistrationRequest(nameEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(),
                phoneLayout.getPhoneCode().trim(),
                phoneLayout.getPhoneNumber().trim(),
                newPasswordEditText.getText().toString().trim(),
                retypePasswordEditText.getText().toString().trim(),
                selectedSchools
        );
    }

    @AfterTextChange(R.id.search_text_input_edit_text)
    void afterSearchTextChanged(Editable s) {
        // Empty text is skipped. This also covers the clear in onItemClick after a pick, so no
        // search is sent for it.
        if (s.toString().length() != 0) {
            presenter.searchSchoolRequest(s.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        this.menu = menu;
        // The done item is inflated but hidden, and a tap on it only returns true.
        menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Click(R.id.terms_and_conditions_link_text)
    void setTermsAndConditionsButtonClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tac_url_text)));
        startActivity(browserIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes explicitly to the login screen and finishes this one, instead of relying
                // on a parent activity.
                LoginActivity_.intent(this).start();
                finish();
                return true;
            case R.id.action_done:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showProgress() {
        // The whole form is hidden while loading, so no field or submit can be used until
        // hideProgress.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public EditText getEmail() {
        return emailEditText;
    }

    @Override
    public EditText getPhone() {
        // Only the number field is exposed; the country code stays inside PhoneEditLayout.
        return phoneLayout.getPhoneNumberEditText();
    }

    @Override
    public EditText getName() {
        return nameEditText;
    }

    @Override
    public EditText getPassword() {
        return newPasswordEditText;
    }

    @Override
    public EditText getRetypePassword() {
        return retypePasswordEditText;
    }

    @Override
    public void setEmailError(String errorMessage) {
        emailInputLayout.setError(errorMessage);
    }

    @Override
    public void setPhoneError(String message) {
        phoneLayout.showError(message);
    }

    @Override
    public void setNameError(String message) {
        nameInputLayout.setError(message);
    }

    @Override
    public void setPasswordError(String errorMessage) {
        newPasswordInputLayout.setError(errorMessage);
    }

    @Override
    public void setRetypePasswordError(String errorMessage) {
        retypePasswordInputLayout.setError(errorMessage);
    }


    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // isSuccess goes to the dialog's callback setup. The dialog shows a single OK button under
        // the tag "info_dialog".
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .positiveButtonText(getString(R.string.ok_text))
                .build().setCallBack(this, isSuccess).show(getSupportFragmentManager(), "info_dialog");
    }

    @Override
    public void setSearchSchoolResult(List<APISearchSchoolModel> result) {
        // The shared list is refilled in place and handed to the adapter again, so suggestions
        // reflect only the latest response.
        searchResult.clear();
        searchResult.addAll(result);
        adapter.update(searchResult);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTermsConditionsError(String error) {
        // A null or empty error hides the message instead of showing blank text.
        if (error != null && !error.isEmpty()) {
            termsError.setText(error);
            termsError.setVisibility(View.VISIBLE);
        } else {
            termsError.setVisibility(View.GONE);
        }

    }

    @Override
    public CheckBox getCheckBox() {
        return termsConditionsCheckBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The search text is cleared first so the field is ready for another school.
        searchSchoolEditText.getText().clear();
        APISearchSchoolModel schoolModel = ((SearchSchoolAdapter) parent.getAdapter()).getItem(position);
        assert schoolModel != null;
        // A school already picked is ignored, leaving one tag per id.
        if (!selectedSchools.contains(schoolModel.getId())) {
            String title = schoolModel.getTitle();
            // Titles over 25 characters become their first 20 characters plus "...", so a
            // 30-character title shows as 23 characters. Titles of 21 to 25 characters stay whole.
            if (title.length() > 25) {
                title = title.substring(0, 20).concat("...");
            }
            Tag tag = new Tag(title);
            tag.layoutColor = Color.parseColor("#e3a700");
            tag.isDeletable = true;
            // Integer.valueOf throws NumberFormatException for an id that is not a decimal
            // integer, before the tag is added or the id recorded.
            tag.id = Integer.valueOf(schoolModel.getId());
            tagSchoolsGroup.addTag(tag);
            selectedSchools.add(schoolModel.getId());
        }
    }

    @Override
    public void positiveButtonClicked(String dialogTag) {
        // Any positive click reported to this callback opens the main map and finishes
        // registration, so back does not lead to the form.
        MainMapActivity_.intent(this).start();
        finish();
    }

    @Override
    public void negativeButtonClicked(String dialogTag) {

    }
}
