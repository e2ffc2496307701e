package com.dralaza.ourschoolbus.presentation.views.interfaces;

/**
 * Interface for student status fragment
 */

public interface IStudentStatusFragment extends IBaseFragment {

}
