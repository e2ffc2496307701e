package com.dralaza.ourschoolbus.domain.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A point on the route. Equal when both coordinates are equal.
 */
@Data
@AllArgsConstructor
public class Location {
    private double latitude;
    private double longitude;

    /**
     * Great-circle distance in meters.
     */
    public double distanceTo(Location location) {
        return SphericalUtil.computeDistanceBetween(toLatLng(), location.toLatLng());
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
