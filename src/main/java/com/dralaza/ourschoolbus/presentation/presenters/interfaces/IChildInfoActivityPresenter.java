/*
 * Contract for a child detail screen's presenter. It covers loading info by id, the photo,
 * presence and an absent date range passed as two strings, and deletion split into deleteChild and
 * deleteChildConfirmed.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.net.Uri;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildInfoActivity;

public interface IChildInfoActivityPresenter {

    void init(IChildInfoActivity view);

    void getChildInfo(String id);

    void getStudentPhoto(String imageId, String size);

    void deleteChild();

    void deleteChildConfirmed();

    void moveChangeBeaconInfo();

    void destroy();

    void getPresentStatus();

    void setAbsentDateRange(String startDate, String endDate);

    void clearAbsentDateRange();

    void setStudentPhoto(Uri photoUri);

    void deletePhoto();
}
