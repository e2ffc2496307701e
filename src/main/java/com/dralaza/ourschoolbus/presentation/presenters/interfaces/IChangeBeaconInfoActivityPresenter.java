/*
 * Contract for a presenter that edits a child's beacon and contact details or registers a new
 * student. After init binds the view, it keeps a previous model through setBeforeModel and
 * getBeforeModel, reacts to map position changes, QR code addresses and beacon scans, and submits
 * the form.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChangeBeaconInfoActivity;

public interface IChangeBeaconInfoActivityPresenter {

    void init(IChangeBeaconInfoActivity view);

    void getBeforeModel();

    /**
     * Takes a ChildModel; getBeforeModel declares no argument and no return value.
     */
    void setBeforeModel(ChildModel model);

    /**
     * Takes the new map position as a LatLng.
     */
    void changeMarkerPosition(LatLng mapPosition);

    void parseAddressFromQRCode(@NonNull String qrcode);

    void scanNearestBeacons();

    /**
     * Every field is passed as a non-null String, including lat, lng, uuid, major and minor,
     * together with the student id that registerStudent lacks.
     */
    void changeBeaconInfoDone(@NonNull String studentId,
                              @NonNull String studentName,
                              @NonNull String studentNatId,
                              @NonNull String studentEmail,
                              @NonNull String studentPhoneCode,
                              @NonNull String studentPhoneNumber,
                              @NonNull String studentAddress,
                              @NonNull String lat,
                              @NonNull String lng,
                              @NonNull String uuid,
                              @NonNull String major,
                              @NonNull String minor);

    /**
     * Takes the same fields as changeBeaconInfoDone without the student id, plus an image. Only
     * uri is not marked non-null.
     */
    void registerStudent(@NonNull String name,
                         @NonNull String natId,
                         @NonNull String email,
                         @NonNull String phoneCode,
                         @NonNull String phoneNumber,
                         @NonNull String address,
                         @NonNull String lat,
                         @NonNull String lng,
                         @NonNull String uuid,
                         @NonNull String major,
                         @NonNull String minor,
                         Uri uri);
}
