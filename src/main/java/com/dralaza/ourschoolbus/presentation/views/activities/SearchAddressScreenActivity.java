/*
 * Address search screen backed by an autocomplete presenter. Each non-blank text change asks the
 * presenter for predictions, which return through showAddressesResults and replace the shared
 * predictions list that both the adapter and the row-click lambda read. Tapping a prediction
 * records its description and requests that place's details with the API key resource.
 * finishGetPlaceDeatails then copies the coordinates and selected address components into the
 * launching intent and finishes with RESULT_OK.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.network.model.GoogleAutocompleteResponseModel;
import com.dralaza.ourschoolbus.data.network.model.PlaceDetailsModel;
import com.dralaza.ourschoolbus.presentation.adapters.AddressItemAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.SearchAddressScreenActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISearchAddressScreenActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISearchAddressScreenActivityView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_address_screen)
public class SearchAddressScreenActivity extends AppCompatActivity implements ISearchAddressScreenActivityView {

    /**
     * Description of the most recently tapped prediction, set in the row-click handler.
     */
    private String description;

    @ViewById(R.id.search_edit_text)
    protected AppCompatEditText searchEditText;

    @ViewById(R.id.search_progress_bar)
    protected ProgressBar searchProgressView;

    @ViewById(R.id.search_image_view)
    protected ImageView searchImageView;

    @ViewById(R.id.clear_search_field_image_view)
    protected ImageView clearSearchFieldImageView;

    @ViewById(R.id.addresses_results)
    protected RecyclerView addressesResultsRecyclerView;

    private AddressItemAdapter addressItemAdapter;

    /**
     * Replaced with each response's list; the click lambda reads this field at click time, so
     * positions index the current list.
     */
    private List<GoogleAutocompleteResponseModel.Prediction> predictions = new ArrayList<>();

    private ISearchAddressScreenActivityPresenter presenter;

    @AfterViews
    void init() {
        presenter = new SearchAddressScreenActivityPresenterImpl();
        presenter.init(this);
        // The position indexes predictions, so the adapter and this field must hold the same list,
        // which showAddressesResults keeps true by passing the same reference to setElements.
        addressItemAdapter = new AddressItemAdapter(predictions, (view, position) -> {
            description=predictions.get(position).getDescription();
            // The details result comes back asynchronously through finishGetPlaceDeatails.
            presenter.getPlaceDetails(predictions.get(position).getPlaceId(), getString(R.string.google_apis_key));
        });
        addressesResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        addressesResultsRecyclerView.setAdapter(addressItemAdapter);
    }

    @AfterTextChange(R.id.search_edit_text)
    void afterSearchTextChange(Editable text, TextView view) {
        // Whitespace-only text sends no request: "  " trims to length 0. Every other change sends
        // one, always with the language "en".
        if (text.toString().trim().length() != 0)
            presenter.getAddressesByName(text.toString().trim(), getString(R.string.google_apis_key), "en");
    }

    @FocusChange(R.id.search_edit_text)
    void searchEditTextFocusChange(View view, boolean hasFocus) {
        // The clear icon is visible only while the search field has focus.
        if (hasFocus)
            clearSearchFieldImageView.setVisibility(View.VISIBLE);
        else
            clearSearchFieldImageView.setVisibility(View.GONE);
    }

    @Click(R.id.clear_search_field_image_view)
    void clearSearchImageViewClick() {
        // Clearing the list first matters because setText("") fires afterSearchTextChange, which
        // then sees blank text and sends no new request.
        predictions.clear();
        addressItemAdapter.notifyDataSetChanged();
        searchEditText.setText("");
    }

    @Override
    public void showAddressesResults(@NonNull GoogleAutocompleteResponseModel responseModel) {
        predictions = responseModel.getPredictions();
        addressItemAdapter.setElements(predictions);
        addressItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressDialog() {
        searchImageView.setVisibility(View.GONE);
        searchProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        // Any running animation on the spinner is cleared before it is hidden.
        searchProgressView.clearAnimation();
        searchProgressView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.VISIBLE);
    }


    @Override
    public void finishGetPlaceDeatails(@NonNull PlaceDetailsModel placeDetailsModel) {
        // The launching intent is reused as the result, so any extras it arrived with are returned
        // as well.
        Intent result = getIntent();
        // Coordinates are returned as strings, not doubles.
        result.putExtra("latitude",String.valueOf(placeDetailsModel.getResult().getGeometry().getLocation().getLatitude()));
        result.putExtra("longitude",String.valueOf(placeDetailsModel.getResult().getGeometry().getLocation().getLongitude()));
        // A component can carry several types; only route, locality, postal_code, street_number
        // and country are copied, each under its own type name, e.g. types ["locality",
        // "political"] sets only "locality". A later component with the same type overwrites the
        // earlier value.
        for (PlaceDetailsModel.AddressComponents addressComponents:placeDetailsModel.getResult().getAddressComponents()){
            for (String type:addressComponents.getTypes()){
                // A break inside the switch only leaves the switch, so the remaining types of the
                // same component are still checked.
                switch (type){
                    case "route":{
                        result.putExtra("route",addressComponents.getLongName());
                        break;
                    }
                    case "locality":{
                        result.putExtra("locality",addressComponents.getLongName());
                        break;
                    }
                    case "postal_code":{
                        result.putExtra("postal_code",addressComponents.getLongName());
                        break;
                    }
                    case "street_number":{
                        result.putExtra("street_number",addressComponents.getLongName());
                        break;
                    }
                    case "country":{
                        result.putExtra("country",addressComponents.getLongName());
                        break;
                    }
                }
            }
        }
        setResult(RESULT_OK,result);
        finish();
    }
}
