/*
 * Contract for the recovery code screen: info dialogs and re-enabling the recovery button.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

public interface IRecoveryCodeActivity extends IBaseActivity {


    void showInfoDialog(String title, String message);

    void enableRecoveryButton();
}
