/*
 * Lists children in a ListView backed by ChildrenListAdapter, with loading handled by a presenter
 * created in init. The list is requested again on every onResume and comes back through
 * getChildList, which hands it to the adapter. A tap passes the tapped row's adapter id to the
 * presenter, and the presenter is destroyed together with the fragment.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.adapters.ChildrenListAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.ChildrenFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildrenFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_children)
public class ChildrenFragment extends Fragment implements IChildrenFragment, AdapterView.OnItemClickListener {

    @ViewById(R.id.children_list_view)
    ListView childrenListView;

    @ViewById(R.id.root_main_layout)
    protected RelativeLayout rootLayout;

    @ViewById(R.id.children_screen_progress_bar)
    protected ProgressBar progressBar;

    private static final String TAG = "ChildrenFragment";

    private ChildrenListAdapter adapter;
    private IMainMapActivityPresenter activityPresenter;
    private IChildrenFragmentPresenter presenter;

    @AfterViews
    void init() {
        // Presenter and adapter are built once the views are bound; onResume and getChildList both
        // rely on them being set here.
        presenter = new ChildrenFragmentPresenterImpl();
        presenter.init(this);
        adapter = new ChildrenListAdapter(getActivity());
        childrenListView.setAdapter(adapter);
        childrenListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from another screen.
        presenter.getChildList();
    }

    @Override
    public void showProgress() {
        // The list is hidden while loading, so the progress bar is not shown on top of old rows.
        rootLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        rootLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the superclass teardown runs.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }


    @Override
    public void getChildList(List<ChildModel> childList) {
        adapter.update(childList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The adapter's id for the row is used, not the row position, and it is narrowed from long
        // to int before it reaches the presenter.
        presenter.onChildItemClick((int) parent.getAdapter().getItemId(position));

    }
}
