package com.dralaza.ourschoolbus.utils.interfaces;

/**
 * The two choices of the change-photo dialog.
 */
public interface IChangeProfilePhotoCallBack {
    void removePhoto();

    void uploadPhoto();
}
