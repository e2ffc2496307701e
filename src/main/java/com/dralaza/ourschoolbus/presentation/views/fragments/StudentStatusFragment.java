/*
 * Container fragment for the children section. After its views are injected it creates its own
 * presenter, binds itself to it, and places a children list and a requests list into two child
 * containers in one transaction. Both buttons forward to the presenter. The activity presenter is
 * set from outside through a chained setter and exposed again by getActivityPresenter; nothing
 * else here uses it.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.support.v4.app.Fragment;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.presenters.StudentStatusFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IStudentStatusFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentStatusFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The parent's children section: the children list above the requested students, with the
 * add-child-by-code and register-student actions.
 */
@EFragment(R.layout.fragment_student_status)
public class StudentStatusFragment extends Fragment implements IStudentStatusFragment {

    /**
     * Set by setActivityPresenter, which returns the fragment so the call can be chained while the
     * fragment is built. It is null until then.
     */
    private IMainMapActivityPresenter activityPresenter;
    private IStudentStatusFragmentPresenter presenter;

    @AfterViews
    void init() {
        // A fresh presenter is made on each view creation and bound to this fragment.
        presenter = new StudentStatusFragmentPresenterImpl();
        presenter.init(this);
        // The child fragment manager ties the nested lists to this fragment's lifecycle. replace
        // keeps a single fragment in each container if init runs again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.student_status_children_container, ChildrenFragment_.builder().build())
                .replace(R.id.student_status_requests_container, StudentRequestsFragment_.builder().build())
                .commit();
    }

    @Click(R.id.student_status_add_student_button)
    void addStudentClick() {
        presenter.addStudent();
    }

    @Click(R.id.student_status_register_student_button)
    void registerStudentClick() {
        presenter.registerStudent();
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        return this;
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    /**
     * Nothing loads here; the two lists show their own progress.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
