/*
 * Shows one child's name, school and medium-size avatar, taken from the launching intent, and
 * lists that child's parents. Setup creates a presenter with this view and the child's id, then
 * binds a parents adapter whose row clicks come back here and go on to the presenter. The
 * presenter can call back through the view-interface methods to fill the list or show an info
 * dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.adapters.OnClickListenerCallBack;
import com.dralaza.ourschoolbus.presentation.adapters.ParentsAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.ContactsWithParentsActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IContactsWithParentsActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IContactWithParentsActivity;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contact_with_parents)
public class ContactWithParentsActivity extends BaseActivity implements IContactWithParentsActivity,
        OnClickListenerCallBack, IInformationDialogFragmentCallBack {

    private static final String TAG = "ContactWithParentsActivity";
    @ViewById(R.id.parents_list_view)
    ListView parentsListView;
    @ViewById(R.id.children_in_range_screen_progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.student_name)
    TextView studentNameTextView;
    @ViewById(R.id.student_school)
    TextView studentSchoolTextView;
    @ViewById(R.id.root_main_layout)
    RelativeLayout mainLayout;
    @ViewById(R.id.child_avatar_view)
    SimpleDraweeView childAvatarView;
    /**
     * Read from the launching intent before init runs, and init dereferences it, so callers must
     * supply it.
     */
    @Extra
    ChildModel studentModel;
    private IContactsWithParentsActivityPresenter presenter;
    private ParentsAdapter parentsAdapter;

    /**
     * Runs only after view binding, so the annotated view fields are usable here.
     */
    @AfterViews
    void init() {
        presenter = new ContactsWithParentsActivityPresenterImpl();
        // The presenter gets the child id as a string, along with this activity as its view.
        presenter.init(this, String.valueOf(studentModel.getId()));
        parentsAdapter = new ParentsAdapter(this);
        // Registering this activity as the callback routes row clicks to onClick at the end of the
        // class.
        parentsAdapter.setOnClickListenerCallBack(this);
        parentsListView.setAdapter(parentsAdapter);
        setStudentsInfo(studentModel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setStudentsInfo reports this id, and finishing returns to
            // the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setParentsOfStudentList(ArrayList<APIUserModel> parentsOfStudent) {
        // The adapter receives the whole new list rather than single added rows.
        parentsAdapter.update(parentsOfStudent);
    }

    @Override
    public void showInfoDialog(String title, String text, boolean needFinish) {
        // The dialog is tagged "info_dialog" with this activity as its callback, so button presses
        // arrive in the two methods below.
        displayDialog(title, text, getString(R.string.ok_text), null, "info_dialog", this);
    }

    @Override
    public void positiveButtonClicked(String tag) {

    }

    @Override
    public void negativeButtonClicked(String tag) {

    }

    private void setStudentsInfo(ChildModel studentModel) {
        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(studentModel.getName());
        actionBar.setDisplayHomeAsUpEnabled(true);
        studentNameTextView.setText(studentModel.getName());
        studentSchoolTextView.setText(studentModel.getSchoolName());
        // The photo address is built from the child's image id at "medium" size.
        childAvatarView.setImageURI(NetworkUtils.getPhotoById(this, studentModel.getImageId(), "medium"));
    }

    @Override
    public void onClick(View view, int position) {
        // Passes the clicked row's view and position straight to the presenter.
        presenter.onClick(view, position);
    }
}
