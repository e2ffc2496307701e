/*
 * Builds an alert dialog listing two actions and routes the tapped index to the callback: index 0
 * uploads, and any other index removes. The callback comes from the chained setCallBack and must
 * be set before an item is tapped.
 */
package com.dralaza.ourschoolbus.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.utils.interfaces.IChangeProfilePhotoCallBack;

import org.androidannotations.annotations.EFragment;

/**
 * Offers the two photo actions, upload a new photo or remove the current one, and hands the
 * choice to the callback.
 */
@EFragment
public class ChangeProfilePhotoDialogFragment extends DialogFragment {

    private IChangeProfilePhotoCallBack callBack;

    public ChangeProfilePhotoDialogFragment setCallBack(IChangeProfilePhotoCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array order fixes the meaning of which in the click handler, so reordering it swaps
        // the two actions.
        String[] actions = {getString(R.string.upload_photo_text), getString(R.string.remove_photo_text)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_photo_text)
                .setItems(actions, (dialog, which) -> {
                    // Tapping an item also closes the dialog, which setItems does by default.
                    if (which == 0) {
                        callBack.uploadPhoto();
                    } else {
                        callBack.removePhoto();
                    }
                })
                .create();
    }
}
