/*
 * Lists buses so the user can pick one. init runs after view binding: it sets the activity title,
 * creates the presenter with this fragment as its view, and attaches a BusListAdapter. onResume
 * then asks the presenter for the buses each time the fragment resumes, and the presenter answers
 * through setBusesList, showProgress, hideProgress and showInfoDialog. A tapped row is handed to
 * the presenter as the adapter's APIBusModel at that position.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.presentation.adapters.BusListAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.SelectBusFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISelectBusFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * @see com.dralaza.ourschoolbus.presentation.adapters.BusListAdapter
 * See implemented common action in {@link SelectBusFragmentPresenterImpl}
 */

@EFragment(R.layout.fragment_select_bus)
public class SelectBusFragment extends Fragment implements ISelectBusFragment {

    /**
     * Set by setActivityPresenter; this class only stores and returns it.
     */
    private IMainMapActivityPresenter activityPresenter;
    private SelectBusFragmentPresenterImpl presenter;
    private BusListAdapter busListAdapter;

    @ViewById(R.id.bus_list_view)
    ListView busListView;

    @ViewById(R.id.select_bus_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    RelativeLayout mainLayout;


    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.select_bus_text));
        presenter = new SelectBusFragmentPresenterImpl();
        presenter.init(this);
        busListAdapter = new BusListAdapter(getActivity());
        busListView.setAdapter(busListAdapter);
    }

    @ItemClick(R.id.bus_list_view)
    void onItemClick(int position) {
        // The adapter's item is cast to APIBusModel, so the adapter must hold only that type.
        presenter.onItemClick((APIBusModel) busListAdapter.getItem(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, not only the first. init has already run by this
        // point, so the presenter exists.
        presenter.getBusesList();
    }

    @Override
    public void showProgress() {
        // The list layout is hidden with GONE while loading and shown again by hideProgress, so
        // only one of the two is visible at a time.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        // Returns this fragment so the call can be chained.
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void setBusesList(ArrayList<APIBusModel> localFilterBusModels) {
        // Replaces the list contents with the presenter's results through the adapter.
        busListAdapter.update(localFilterBusModels);
    }

    @Override
    public void showInfoDialog(String title, String message) {
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .positiveButtonText(getString(R.string.ok_text))
                .build()
                .show(getActivity().getSupportFragmentManager(), "info_dialog");
    }
}
