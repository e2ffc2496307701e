package com.dralaza.ourschoolbus.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's push token and stores it; the main screen later sends it to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "onHandleIntent: token received");
            new DataManager(this).setGCMToken(token);
        } catch (IOException e) {
            // No token is stored, so nothing is sent to the server.
            Log.e(TAG, "onHandleIntent: ", e);
        }
    }
}
