/*
 * Lets the user pick a school through an autocomplete search, enter a city and a national ID, and
 * submit a student request through the presenter. Text typed in the search field goes to
 * presenter.searchSchoolRequest, and results come back through setSearchSchoolResult into the
 * adapter. Choosing a result adds a deletable tag and records the school id in selectedSchools,
 * which holds at most one id at a time. The done menu item sends the city, selected schools and
 * national ID. The presenter answers through the error setters, a link or register dialog, or
 * showRegistrationForm, whose RESULT_OK closes this screen with RESULT_OK as well.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;
import com.dralaza.ourschoolbus.presentation.adapters.CountriesSpinnerAdapter;
import com.dralaza.ourschoolbus.presentation.adapters.SearchSchoolAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.RegistrationStudentActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRegistrationStudentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_registration_student)
public class RegistrationStudentActivity extends BaseActivity implements IRegistrationStudentActivity,
        AdapterView.OnItemClickListener {

    @ViewById(R.id.student_request_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    LinearLayout rootLayout;

    @ViewById(R.id.school_tag_group)
    TagView tagSchoolsGroup;

    @ViewById(R.id.search_text_input_edit_text)
    AutoCompleteTextView searchSchoolEditText;

    @ViewById(R.id.city_text_input_edit_text)
    TextInputEditText cityEditText;

    @ViewById(R.id.country_spinner)
    Spinner countrySpinner;

    @ViewById(R.id.city_text_input_layout)
    TextInputLayout cityTextInputLayout;

    @ViewById(R.id.nat_id_text_input_edit_text)
    TextInputEditText natIdEditText;

    @ViewById(R.id.nat_id_text_input_layout)
    TextInputLayout natIdTextInputLayout;

    /**
     * Bound to the same view id as searchSchoolInputLayout, so both fields refer to the search
     * field's input layout.
     */
    @ViewById(R.id.search_text_input_layout)
    TextInputLayout schoolTextInputLayout;

    @ViewById(R.id.search_text_input_layout)
    TextInputLayout searchSchoolInputLayout;

    /**
     * The same list is reused for every search: it is cleared and refilled on each result and then
     * passed to the adapter.
     */
    private ArrayList<APISearchSchoolModel> searchResult;

    private SearchSchoolAdapter schoolAdapter;

    private static final String TAG = RegistrationStudentActivity.class.getSimpleName();

    private RegistrationStudentActivityPresenterImpl presenter;

    private CountriesSpinnerAdapter adapter;

    /**
     * Holds school ids as strings; the tag delete listener finds them again by converting each
     * tag's int id back to a string.
     */
    private ArrayList<String> selectedSchools;

    @AfterViews
    void init() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.add_student);

        presenter = new RegistrationStudentActivityPresenterImpl();
        presenter.init(this);
        searchResult = new ArrayList<>();
        selectedSchools = new ArrayList<>();

        presenter.init(this);

        schoolAdapter = new SearchSchoolAdapter(this);
        searchSchoolEditText.setAdapter(schoolAdapter);
        // Suggestions appear after a single typed character.
        searchSchoolEditText.setThreshold(1);
        searchSchoolEditText.setOnItemClickListener(this);

        adapter = new CountriesSpinnerAdapter(this);
        ArrayList<String> countriesList = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.countirsList)));
        countrySpinner.setAdapter(adapter);
        adapter.updateData(countriesList);
        // Preselects the entry equal to the uae_text string in the loaded country list.
        countrySpinner.setSelection(countriesList.indexOf(getString(R.string.uae_text)));

        // Deleting a tag removes its view by position and its id from selectedSchools; for
        // example, tag.id 42 becomes "42", matching the string added in onItemClick.
        tagSchoolsGroup.setOnTagDeleteListener((view, tag, i) -> {
            view.remove(i);
            selectedSchools.remove(String.valueOf(tag.id));
        });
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

    @AfterTextChange(R.id.search_text_input_edit_text)
    void afterSearchTextChanged(Editable s) {
        // Empty text triggers no search; this also covers the field being cleared in onItemClick.
        if (s.toString().length() != 0) {
            presenter.searchSchoolRequest(s.toString());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The city is trimmed but the national ID is sent as typed; the first argument is
            // always an empty string.
            case R.id.action_done:
                presenter.registerRequestStudent(
                        "",
                        cityEditText.getText().toString().trim(),
                        selectedSchools,
                        natIdEditText.getText().toString());
                break;
            // Both done and home report the event as handled; only other items fall through to the
            // superclass result.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                return result;
        }
        return true;
    }

    @Override
    public void setSearchSchoolResult(List<APISearchSchoolModel> result) {
        searchResult.clear();
        // The adapter is given the same list object and then told to refresh, so it shows only the
        // newest result.
        searchResult.addAll(result);
        schoolAdapter.update(searchResult);
        schoolAdapter.notifyDataSetChanged();
    }

    @Override
    public void showInfoDialog(String title, String message) {
        displayDialog(title, message, getString(R.string.ok_text), null, "info_dialog", null);
    }

    @Override
    public void showRegistrationForm(String natId, String schoolId) {
        ChildModel childModel = new ChildModel();
        childModel.setId(-1);
        childModel.setNationalId(natId);
        // Integer.valueOf throws NumberFormatException if schoolId is not a decimal number.
        childModel.setSchoolId(Integer.valueOf(schoolId));
        // The request code must match the one in @OnActivityResult below.
        ChangeBeaconInfoActivity_.intent(this).studentModel(childModel).startForResult(Constants.REGISTRATION_FORM_CODE);
    }

    @OnActivityResult(Constants.REGISTRATION_FORM_CODE)
    void onResult(int resultCode) {
        // Only RESULT_OK is passed on; a cancelled form leaves this screen open so the user can
        // try again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void setNatIdError(String error) {
        natIdTextInputLayout.setError(error);
    }

    @Override
    public EditText getCity() {
        return cityEditText;
    }

    @Override
    public EditText getNatId() {
        return natIdEditText;
    }

    @Override
    public void setCityError(String error) {
        cityTextInputLayout.setError(error);
    }

    @Override
    public void setSchoolError(String error) {
        schoolTextInputLayout.setError(error);
    }

    @Override
    public void showLinkRequestDialog(String message, String code) {
        // Cannot be dismissed by back or outside taps: OK sends the given code to
        // presenter.linkingStudent, and Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialogInterface, i) -> {
                    presenter.linkingStudent(code);
                    dialogInterface.dismiss();
                })
                .setNegativeButton(R.string.cancel_text, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false);
        builder.create().show();
    }

    @Override
    public void showRegisterDialog(String message) {
        // The only way out is OK, which ends this screen with RESULT_OK so the caller sees the
        // registration as done.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    setResult(RESULT_OK);
                    finish();
                })
                .setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the field fires afterSearchTextChanged with empty text, which makes no new
        // request.
        searchSchoolEditText.getText().clear();

        // The item is read from the adapter attached to the clicked list, which is the
        // schoolAdapter set in init.
        APISearchSchoolModel schoolModel = ((SearchSchoolAdapter) parent.getAdapter()).getItem(position);
        assert schoolModel != null;

        // Picking the school already selected does nothing; picking another one first removes the
        // previous tag and id, so only one school stays selected.
        if (!selectedSchools.contains(schoolModel.getId())) {
            if (selectedSchools.size() > 0) {
                selectedSchools.clear();
                tagSchoolsGroup.removeAll();
                setSchoolError(getString(R.string.school_is_required));
            }

            String text = schoolModel.getTitle();
            // Titles longer than 25 characters are cut to their first 20 plus "...", so a
            // 30-character title becomes 23 characters.
            if (text.length() > 25)
                text = text.substring(0, 20).concat("...");

            Tag tag = new Tag(text);
            tag.layoutColor = Color.parseColor("#e3a700");
            tag.isDeletable = true;
            // The tag's id is the parsed school id, which the delete listener uses to remove the
            // matching entry from selectedSchools.
            tag.id = Integer.valueOf(schoolModel.getId());
            tagSchoolsGroup.addTag(tag);
            selectedSchools.add(schoolModel.getId());
            // Clears any school error, including the one set just above when a previous school was
            // replaced.
            schoolTextInputLayout.setError(null);
        }
    }
}
