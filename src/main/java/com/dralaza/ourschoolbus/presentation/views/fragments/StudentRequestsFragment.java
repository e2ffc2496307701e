/*
 * Shows a list of requested students and passes row actions to a presenter that it creates itself.
 * After the views are bound, init attaches a StudentRequestsListAdapter to the list view,
 * registers this fragment as the adapter's click callback, and hands the fragment to a new
 * StudentRequestsFragmentPresenterImpl. Each onResume asks the presenter for the requests again.
 * Results come back through showStudentList, loading state through showProgress and hideProgress,
 * and messages through showInfoDialog. A refresh tap goes straight to the presenter, but a delete
 * tap reaches it only after the user confirms in a dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.adapters.OnClickListenerRequestedStudentCallBack;
import com.dralaza.ourschoolbus.presentation.adapters.StudentRequestsListAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.StudentRequestsFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IStudentRequestsFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentRequestsFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_student_requests)
public class StudentRequestsFragment extends Fragment implements IStudentRequestsFragment, OnClickListenerRequestedStudentCallBack {
    @ViewById(R.id.root_main_layout)
    protected RelativeLayout rootLayout;
    @ViewById(R.id.student_request_screen_progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.requests_list_view)
    ListView childrenListView;

    private IStudentRequestsFragmentPresenter presenter;
    private StudentRequestsListAdapter adapter;

    @AfterViews
    void init() {
        adapter = new StudentRequestsListAdapter(getActivity());
        childrenListView.setAdapter(adapter);
        adapter.setClickCallback(this);
        presenter = new StudentRequestsFragmentPresenterImpl();
        presenter.init(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.getRequestsStudent();
    }

    @Override
    public void onDestroy() {
        // The presenter created in init is released before the superclass's own destroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        // While loading, the whole content layout is replaced by the spinner. hideProgress
        // reverses both visibilities.
        rootLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        rootLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter presenter) {
        // Returns null and stores nothing, so this fragment holds no activity presenter.
        // getActivityPresenter likewise returns null.
        return null;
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

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return null;
    }

    @Override
    public void showStudentList(ArrayList<ChildModel> studList) {
        // Hands the presenter's list to the adapter, which renders the rows and sends row clicks
        // back through refreshClick and deleteClick.
        adapter.update(studList);
    }

    @Override
    public void refreshClick(String studentId) {
        presenter.refreshRequest(studentId);
    }

    @Override
    public void deleteClick(String studentId, String natId) {
        // natId is only shown in the confirmation text, and studentId is what the presenter
        // deletes by. The dialog can't be cancelled by tapping outside it, so the user must
        // choose. Only Yes calls deleteRequestStudent, and both buttons dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getContext())
                .setMessage(getString(R.string.request_delete_confirmation_message, natId))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    presenter.deleteRequestStudent(studentId);
                    dialogInterface.dismiss();
                })
                .setNegativeButton(R.string.cancel_text, (DialogInterface dialogInterface, int i) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(false);
        builder.create().show();
    }
}
