/*
 * View contract for the add-child screen: the base activity calls plus an info dialog that takes a
 * needFinish flag.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

public interface IAddChildActivity extends IBaseActivity {

    void showInfoDialog(String title, String message, boolean needFinish);

}
