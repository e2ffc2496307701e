/*
 * View contract for a single child's detail screen, covering presence status, an absence range, a
 * photo and a delete confirmation popup, on top of the base activity calls.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import android.net.Uri;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

public interface IChildInfoActivity extends IBaseActivity {

    void showInfoDialog(String title, String message, boolean needFinish);

    void setPresentStatus(boolean isPresent);

    void clearExcludeDate();

    void setChildInfo(ChildModel child);

    void setAbsentRange(ChildModel child);

    void setupStudentPhoto(Uri photoUri);

    void showDeleteConfirmationPopup(String title, String message);
}
