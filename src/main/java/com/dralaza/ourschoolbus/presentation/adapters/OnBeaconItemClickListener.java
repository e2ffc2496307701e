/*
 * Callback that receives the beacon whose row was tapped in the list.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import com.dralaza.ourschoolbus.beacons.BeaconWrapper;

public interface OnBeaconItemClickListener {
    void onItemClick(BeaconWrapper element);
}
