/*
 * Contract for the beacon scan screen: the scan result arrives as a list of BeaconWrapper items.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.beacons.BeaconWrapper;

import java.util.List;

public interface IScanNearestBeaconsActivity extends IBaseActivity {
    void setScanResult(List<BeaconWrapper> beaconModels);
}
