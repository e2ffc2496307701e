/*
 * Lists the routes for a bus passed in as an extra and lets the user assign one. init sets up the
 * action bar, creates the presenter with this activity as its view, attaches the adapter and asks
 * the presenter for the routes of that bus. The presenter answers through seRoutesList,
 * showProgress, hideProgress and showInfoDialog. A row tap hands the route id and the bus to the
 * presenter, and every activity result is forwarded to it as well.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APIRouteListModel;
import com.dralaza.ourschoolbus.presentation.adapters.RoutesListAdapter;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.presenters.SelectRouteActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISelectRouteActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectRouteActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_route)
public class SelectRouteActivity extends BaseActivity implements ISelectRouteActivity {

    private ISelectRouteActivityPresenter presenter;

    @ViewById(R.id.root_main_layout)
    RelativeLayout mainLayout;

    @ViewById(R.id.select_route_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.route_list_view)
    ListView routeListView;

    private RoutesListAdapter adapter;

    /**
     * Required: init reads bus.getId(), so launching without this extra fails.
     */
    @Extra
    Bus bus;

    @AfterViews
    void init() {

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Select route");


        presenter = new SelectRouteActivityPresenterImpl();
        presenter.init(this);

        adapter = new RoutesListAdapter(getActivity());

        routeListView.setAdapter(adapter);

        // The request is made after the adapter is attached so that seRoutesList has somewhere to
        // put the results.
        presenter.getRoutesList(bus.getId());

    }

    @ItemClick(R.id.route_list_view)
    void onItemClick(int position){
        // The adapter's item id for the row is narrowed to int and used as the route id.
        presenter.selectRouteWithIdForBus((int) adapter.getItemId(position),bus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home simply finishes, with no presenter cleanup.
                finish();
                break;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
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
    public void seRoutesList(ArrayList<APIRouteListModel> routesList) {
        adapter.update(routesList);
    }

    @Override
    public void showInfoDialog(String title, String message) {
        // Uses the BaseActivity dialog helper with an OK label and the tag "info_dialog", passing
        // null for the remaining arguments.
        displayDialog(title,message,getString(R.string.ok_text),null,"info_dialog",null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results go to the presenter, and the superclass is not called.
        presenter.handleActivityResult(requestCode,resultCode,data);
    }
}
