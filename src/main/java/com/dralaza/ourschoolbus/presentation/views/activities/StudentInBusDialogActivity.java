/*
 * Dialog-only activity that shows the message extra with call and cancel buttons. Call asks for
 * the CALL_PHONE permission through RxPermissions and, if it is granted, opens the dialer with the
 * driverPhone extra. Both buttons finish the activity.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dralaza.ourschoolbus.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class StudentInBusDialogActivity extends Activity{

    @Extra
    public String message;
    @Extra
    public String driverPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionDialog();
    }

    /**
     * The dialog is built with this activity's context, and the extras must already be injected
     * when onCreate calls this method.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(message);

        alert.setPositiveButton(getString(R.string.give_a_call_text), (dialog, which) -> {
            giveCall(StudentInBusDialogActivity.this);
            finish();
        });
        alert.setNegativeButton(R.string.cancel_text, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        // Not cancelable, so only the two buttons close it and the activity is never left showing
        // nothing.
        alert.setCancelable(false);

        alert.show();
    }

    private void giveCall(Activity context) {
        if (context != null) {
            RxPermissions.getInstance(this)
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(isGranted -> {
                        // A denied permission does nothing: no dialer and no message.
                        if (isGranted) {
                            callToDriver();
                        }
                    });
        }
    }

    private void callToDriver(){
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call
        // directly.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + driverPhone));
        startActivity(intent);
    }
}
