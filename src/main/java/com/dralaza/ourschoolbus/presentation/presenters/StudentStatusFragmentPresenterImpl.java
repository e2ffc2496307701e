/*
 * Handles the student-status fragment's two actions by opening other screens. Adding a student
 * goes through a new NavigatorManager to the add-child screen, and registering one starts
 * RegistrationStudentActivity_ through its intent builder. Both actions use the Context of the
 * view stored in init, so init must run before either.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.util.Log;

import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IStudentStatusFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.RegistrationStudentActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IStudentStatusFragment;

public class StudentStatusFragmentPresenterImpl implements IStudentStatusFragmentPresenter {

    // <editor-fold defaultstate="none" desc="Variables">
    private static final String TAG = StudentStatusFragmentPresenterImpl.class.getSimpleName();
    private IStudentStatusFragment view;
    // </editor-fold>

    // <editor-fold defaultstate="none" desc="Override of IStudentStatusFragmentPresenter">

    /**
     * @see IStudentStatusFragmentPresenter
     */
    @Override
    public void init(IStudentStatusFragment view) {
        this.view = view;
    }

    /**
     * @see IStudentStatusFragmentPresenter
     */
    @Override
    public void addStudent() {
        // Logs at the wtf level, under the class's simple name, every time the add action runs.
        Log.wtf(TAG, "onOptionsItemSelected: -----> [ADD CHILD]");
        NavigatorManager manager = new NavigatorManager();
        manager.openAddChildScreen(view.getContext());
    }

    /**
     * @see IStudentStatusFragmentPresenter
     */
    @Override
    public void registerStudent() {
        // Starts the registration screen directly with the view's Context, without going through
        // NavigatorManager.
        RegistrationStudentActivity_.intent(view.getContext()).start();
    }
    // </editor-fold>
}
