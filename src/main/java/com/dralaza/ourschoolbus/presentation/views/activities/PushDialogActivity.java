/*
 * Shows the pushed message extra in a standalone alert with a single OK button; the activity
 * exists only to host that dialog and finishes once it is acknowledged.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralaza.ourschoolbus.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class PushDialogActivity extends AppCompatActivity {

    @Extra
    public String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionDialog();
    }

    private void showPermissionDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message)
                .setPositiveButton(getString(R.string.ok_text), (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    finish();
                });
        // With cancel disabled, back and outside taps leave the dialog open, so OK is the only way
        // to finish this activity.
        alert.setCancelable(false);
        alert.show();
    }
}
