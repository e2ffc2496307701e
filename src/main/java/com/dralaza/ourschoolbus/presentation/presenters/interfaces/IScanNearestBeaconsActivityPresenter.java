/*
 * Presenter contract for a beacon-scanning screen: init binds the view, then scanning starts or
 * stops, and a Bluetooth receiver is unregistered.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IScanNearestBeaconsActivity;

public interface IScanNearestBeaconsActivityPresenter {

    void init(IScanNearestBeaconsActivity view);

    void startScanning();

    void stopScanning();

    void unregisterBluetoothReceiver();
}
