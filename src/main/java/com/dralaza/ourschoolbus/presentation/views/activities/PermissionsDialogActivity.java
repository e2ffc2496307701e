package com.dralaza.ourschoolbus.presentation.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.dralaza.ourschoolbus.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Started when a permission was refused, often from a service: shows the message extra in a
 * dialog, and OK closes it and the activity.
 */
@EActivity
public class PermissionsDialogActivity extends Activity {

    @Extra
    public String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated subclass injects message before this onCreate runs.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
