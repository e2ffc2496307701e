package com.dralaza.ourschoolbus.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class GoogleMapsUtils {

    /**
     * Points of a Google encoded polyline.
     */
    public static List<LatLng> decodePolyLine(String encoded) {
        return PolyUtil.decode(encoded);
    }

    /**
     * Heading from one point to the next in degrees clockwise from north, the rotation of a
     * direction arrow drawn between them.
     */
    public static double rotationValueForDirectionShow(LatLng from, LatLng to) {
        return SphericalUtil.computeHeading(from, to);
    }
}
