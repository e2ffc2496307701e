/*
 * Shows the splash layout for two seconds, then opens the login screen and finishes so that back
 * does not return to the splash.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dralaza.ourschoolbus.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the login screen starts.
     */
    private static final int DELAY_SPLASH_TIME = 2000;

    @AfterViews
    void init() {
        new Handler().postDelayed(() -> {
            LoginActivity_.intent(SplashActivity.this).start();
            finish();
        }, DELAY_SPLASH_TIME);
    }
}
