/*
 * Combines a country-code spinner, a phone number field with hint and error display, and an
 * optional icon into one reusable input. AndroidAnnotations builds a generated subclass that
 * inflates the layout, fills the @ViewById fields and then calls init, which loads the spinner
 * from two parallel string arrays and preselects a default country. Editing the number and
 * choosing a new spinner row both notify the single registered OnPhoneChangedCallback, and an edit
 * also clears any error shown. The getters and setters read or write the views directly, so they
 * work only after the views are bound.
 */
package com.dralaza.ourschoolbus.presentation.views.commonview;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.phone_edit_layout)
public class PhoneEditLayout extends LinearLayout {

    /**
     * These fields stay null until the generated subclass binds them after inflation, so the
     * constructors cannot use them, and they are not private so that subclass can assign them.
     */
    @ViewById(R.id.phone_edit_code_spinner)
    protected Spinner phoneCodeSpinner;

    @ViewById(R.id.phone_edit_number_layout)
    protected TextInputLayout phoneNumberInputLayout;

    @ViewById(R.id.phone_number_edit_text)
    protected AppCompatEditText phoneNumberEditText;

    @ViewById(R.id.phone_edit_icon)
    protected ImageView phoneEditImageView;


    public PhoneEditLayout(Context context) {
        super(context);
    }

    public PhoneEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPhoneIcon(int resource) {
        phoneEditImageView.setImageResource(resource);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon also gives up its space in the row.
     */
    public void setVisibilityPhoneIcon(boolean isVisible) {
        phoneEditImageView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Only switches the hint between the starred and plain strings; nothing here enforces that a
     * number is entered.
     */
    public void setPhoneRequiered(boolean isRequired) {
        phoneNumberInputLayout.setHint(isRequired ? getResources().getString(R.string.phone_number_star)
                : getResources().getString(R.string.phone_number));
    }

    /**
     * Runs after the views are bound, which is the earliest point the spinner can receive its
     * adapter.
     */
    @AfterViews
    void init() {
        initialize(getContext());
    }


    /**
     * AndroidAnnotations attaches this to the number field's text watcher, so it fires on every
     * edit, including text written by setPhoneNumber.
     */
    @TextChange(R.id.phone_number_edit_text)
    void OnTextChangedPhone(CharSequence text) {
        // Any edit drops a previously shown error, so the caller must call showError again after
        // validating.
        hideError();
        if (phoneChangedCallback != null) {
            phoneChangedCallback.phoneChanged();
        }
    }


    public String getPhoneCode() {
        // Returns the code string the adapter supplies for the selected row; with no selection
        // getSelectedItem gives null and String.valueOf turns it into the text "null".
        return String.valueOf(phoneCodeSpinner.getSelectedItem());
    }

    public void setPhoneCode(String phoneCode) {
        // An empty or null code leaves the current selection as it is.
        if (!TextUtils.isEmpty(phoneCode)) {
            // The index comes from the same codesList array the adapter is built from, so it
            // equals the spinner position; a code at index 3 of the array selects row 3.
            List<String> arrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(
                    R.array.codesList)));
            phoneCodeSpinner.setSelection(arrayList.indexOf(phoneCode));
        }
    }

    public String getPhoneNumber() {
        return phoneNumberEditText.getText().toString();
    }

    public void setPhoneNumber(String phoneNumber) {
        // Null is written as empty text, so getPhoneNumber then returns "" rather than "null".
        phoneNumberEditText.setText((phoneNumber == null) ? "" : phoneNumber);
    }

    public EditText getPhoneNumberEditText() {
        return phoneNumberEditText;
    }

    public TextInputLayout getPhoneNumberInputLayout() {
        return phoneNumberInputLayout;
    }

    public void showError(String error) {
        // Error display is switched on before the message is set; hideError switches it off again,
        // which removes the message.
        phoneNumberInputLayout.setErrorEnabled(true);
        phoneNumberInputLayout.setError(error);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // LinearLayout does not pass its enabled state on to its children, so the input layout and
        // the spinner are set explicitly.
        phoneNumberInputLayout.setEnabled(enabled);
        phoneCodeSpinner.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void hideError() {
        phoneNumberInputLayout.setErrorEnabled(false);
    }


    private void initialize(Context context) {
        // The adapter reads both arrays by the same position, so codesList and countirsList must
        // list entries in matching order, and countirsList needs at least as many items as
        // codesList.
        phoneCodeSpinner.setAdapter(new CodesSpinnerAdapter(getResources().getStringArray(
                R.array.codesList), getResources().getStringArray(
                R.array.countirsList)));
        // The default is found by country name in countirsList, and because the arrays line up,
        // that same index selects the matching code in the spinner.
        List<String> arrayList =
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.countirsList)));
        phoneCodeSpinner.setSelection(arrayList.indexOf("United Arab Emirates"));
        // The prompt text is wrapped in an HTML span to colour it black.
        phoneCodeSpinner.setPrompt(Html
                .fromHtml("<span style='color:#000000'>" + getResources()
                        .getString(R.string.phone_prompt_country_code) + "</span>"));

        // Choosing a code counts as a phone change, the same as editing the number.
        phoneCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (phoneChangedCallback != null) {
                    phoneChangedCallback.phoneChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private OnPhoneChangedCallback phoneChangedCallback;

    public void setTextChangedCallback(OnPhoneChangedCallback phoneChangedCallback) {
        this.phoneChangedCallback = phoneChangedCallback;
    }

    public interface OnPhoneChangedCallback {
        void phoneChanged();
    }


    /**
     * Items are the code strings, so getSelectedItem yields a code; the closed spinner shows only
     * the code, while drop-down rows show the country and the code.
     */
    public class CodesSpinnerAdapter extends BaseAdapter {
        private final List<String> countriesList = new ArrayList<>();
        private final List<String> codesList = new ArrayList<>();

        public CodesSpinnerAdapter(String[] codesList, String[] countriesList) {
            Collections.addAll(this.codesList, codesList);
            Collections.addAll(this.countriesList, countriesList);
        }

        @Override
        public int getCount() {
            return codesList.size();
        }

        @Override
        public Object getItem(int position) {
            return codesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the numeric value of the code text.
            return Long.parseLong(codesList.get(position));
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_phone_code, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.countryText = (TextView) convertView
                        .findViewById(R.id.item_phone_code_country);
                viewHolder.codeText = (TextView) convertView.findViewById(R.id.item_phone_code_code);

                // Only drop-down rows make the country label visible; getView never touches it, so
                // it keeps the visibility the layout gives it.
                viewHolder.countryText.setVisibility(View.VISIBLE);

                // The holder is stored under a resource-id key, so each inflated row looks up its
                // TextViews only once.
                convertView.setTag(R.id.view_holder_id, viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_id);

            viewHolder.countryText.setText(countriesList.get(position));
            viewHolder.codeText.setText(codesList.get(position));

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_phone_code, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.codeText = (TextView) convertView.findViewById(R.id.item_phone_code_code);

                convertView.setTag(R.id.view_holder_id, viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_id);

            viewHolder.codeText.setText(codesList.get(position));

            return convertView;
        }

        private class ViewHolder {
            TextView countryText;
            TextView codeText;
        }
    }
}
