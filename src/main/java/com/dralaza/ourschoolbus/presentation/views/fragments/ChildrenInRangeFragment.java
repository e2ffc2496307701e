/*
 * Lists the children found by a scan and lets the user rescan. init builds the presenter, starts
 * the scan and attaches the list adapter. The presenter then calls back into showProgress,
 * hideProgress, setStudentsInRange, setEmptyStudentResult and showInfoDialog. The refresh action
 * stays hidden while a scan runs and is shown again when a result or an empty result arrives. The
 * menu field is shared by these callbacks, so the ones that touch the refresh item rely on
 * onCreateOptionsMenu having run first.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.adapters.ChildrenListAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.ChildrenInRangeFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildrenInRangeFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenInRangeFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_children_in_range)
public class ChildrenInRangeFragment extends Fragment implements IChildrenInRangeFragment {

    private static final String TAG = "ChildrenInRangeFragment";
    private IChildrenInRangeFragmentPresenter presenter;
    private ChildrenListAdapter adapter;
    private IMainMapActivityPresenter activityPresenter;
    /**
     * Stored by onCreateOptionsMenu so that presenter callbacks can toggle the refresh item later;
     * it is null until the options menu has been created.
     */
    private Menu menu;

    @ViewById(R.id.children_in_range_list_view)
    ListView studentsListView;

    @ViewById(R.id.children_in_range_screen_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.root_main_layout)
    RelativeLayout mainLayout;

    @ViewById(R.id.children_in_range_empty_text_view)
    TextView emptyChildrenRangeTextView;

    @AfterViews
    void init() {
        // Asks the host to call onCreateOptionsMenu, which is where the menu field gets set.
        setHasOptionsMenu(true);
        presenter = new ChildrenInRangeFragmentPresenterImpl();
        presenter.init(this);
        presenter.startScanning();
        adapter = new ChildrenListAdapter(getActivity());
        studentsListView.setAdapter(adapter);
    }

    /**
     * AndroidAnnotations passes the adapter item at the clicked position, cast to ChildModel, and
     * the presenter decides what a click does.
     */
    @ItemClick(R.id.children_in_range_list_view)
    void onItemClick(ChildModel studentModel) {
        presenter.onItemClick(studentModel);
    }

    @Override
    public void onPause() {
        // Scanning stops on every pause, and no onResume override restarts it, so after returning
        // to the screen only the refresh action starts a new scan.
        presenter.stopScanning();
        super.onPause();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_menu, menu);
        this.menu = menu;
        // The item starts hidden because init has already started a scan; setStudentsInRange,
        // showRefreshButton or setEmptyStudentResult reveal it.
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // A refresh restarts the scan, drops the old rows and hides both the refresh item and the
        // empty text, so the next presenter callback decides what is shown.
        if (id == R.id.action_refresh) {
            presenter.startScanning();
            adapter.clearList();
            menu.findItem(R.id.action_refresh).setVisible(false);
            emptyChildrenRangeTextView.setVisibility(View.GONE);
            Log.e(TAG, "onOptionsItemSelected: ----> [REFRESH]");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        // The null check makes this a no-op when the views are not injected, which showProgress
        // does not allow for.
        if (progressBar != null && mainLayout != null) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public android.support.v4.app.Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void setStudentsInRange(List<ChildModel> studentsList) {
        adapter.update(studentsList);
        // Replacing the rows ends a scan cycle, so the refresh item becomes available again.
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override
    public void showRefreshButton() {
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override
    public void showInfoDialog(String titleText, String messageText) {
        InformationDialogFragment dialog = InformationDialogFragment_
                .builder()
                .titleText(titleText)
                .messageText(messageText)
                .build();
        // The dialog is attached to the host activity's support fragment manager under the tag
        // "info_dialog".
        dialog.show(getActivity().getSupportFragmentManager(), "info_dialog");
    }

    @Override
    public void setEmptyStudentResult() {
        // In the empty state only the message is visible: the progress bar and the list layout are
        // both hidden.
        emptyChildrenRangeTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        menu.findItem(R.id.action_refresh).setVisible(true);
    }
}
