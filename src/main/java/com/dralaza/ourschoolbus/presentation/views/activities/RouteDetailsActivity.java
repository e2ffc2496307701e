/*
 * Route details screen. AndroidAnnotations injects the routeId and bus extras and the text view,
 * then init fills the text and creates the presenter. The select button delegates to the
 * presenter, which calls back showInfoDialog. The tag given to that dialog decides in
 * positiveButtonClicked whether OK closes the screen.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.presenters.RouteDetailsActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IRouteDetailspresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IRouteDetailsView;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the route chosen for a bus; confirming makes it the driver's selected route, and the
 * screen answers its caller (request code 511) with the route id and the bus.
 */
@EActivity(R.layout.activity_route_details)
public class RouteDetailsActivity extends BaseActivity implements IRouteDetailsView, IInformationDialogFragmentCallBack {

    /**
     * Tag for the dialog whose OK finishes the activity. Every other dialog gets "info_dialog" and
     * leaves the screen open.
     */
    private static final String FINISH_DIALOG_TAG = "finish_dialog";

    @Extra
    int routeId;

    @Extra
    Bus bus;

    @ViewById(R.id.route_details_text_view)
    TextView routeDetailsTextView;

    private IRouteDetailspresenter presenter;

    @AfterViews
    void init() {
        setTitle(R.string.route_details_text);
        // Runs after view injection, so the text view exists. bus must have been passed as an
        // extra, because its title and number are read here.
        routeDetailsTextView.setText(getString(R.string.route_details_info_text, bus.getTitle(), bus.getNumber(), routeId));
        presenter = new RouteDetailsActivityPresenterImpl();
        presenter.init(this);
    }

    @Click(R.id.select_route_button)
    void selectRoute() {
        presenter.selectRouteAndBus(routeId, bus);
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isFinish) {
        // No negative label is given. This activity is passed as the callback together with the
        // tag chosen from isFinish.
        displayDialog(title, message, getString(R.string.ok_text), null, isFinish ? FINISH_DIALOG_TAG : "info_dialog", this);
    }

    @Override
    public void positiveButtonClicked(String tag) {
        // Calling equals on the constant also copes with a null tag.
        if (FINISH_DIALOG_TAG.equals(tag)) {
            finish();
        }
    }

    @Override
    public void negativeButtonClicked(String tag) {
    }
}
