package com.dralaza.ourschoolbus;

import android.app.Application;

import com.dralaza.ourschoolbus.data.network.API;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Starts the database, the image loader and the network facade before any screen or service.
 */
public class SchoolBusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this);
        Fresco.initialize(this);
        API.init(this);
    }
}
