/*
 * Contract for a profile editing screen's presenter: it receives the profile to edit as an
 * APIUserModel, saves changed fields, and sets or deletes the photo.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IEditUserProfileActivity;

public interface IEditUserProfileActivityPresenter {

    void init(IEditUserProfileActivity view);

    void setAPIUserModel(APIUserModel apiUserModel);

    /**
     * Email is the only field not marked non-null; name and both phone parts are.
     */
    void saveProfileChanges(@NonNull String name,
                            String email,
                            @NonNull String phoneCode,
                            @NonNull String phoneNumber);

    void setDriverPhoto(Uri imageUri);

    void deletePhoto();
}
