// Stand-in for the Google Maps SDK's CameraUpdate (play-services-maps): a move to a point, a zoom, or a box fitted into a size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update; tileSize is the width of the whole world in pixels at zoom 0. */
    CameraPosition apply(CameraPosition current, float tileSize) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        double south = GoogleMap.mercatorY(bounds.southwest.latitude);
        double north = GoogleMap.mercatorY(bounds.northeast.latitude);
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0 * tileSize;
        double spanY = (north - south) / (2 * Math.PI) * tileSize;
        double scale = Math.min((width - 2.0 * padding) / spanX, (height - 2.0 * padding) / spanY);
        float fitted = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
        double centreLat = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2)) - Math.PI / 2);
        return new CameraPosition(new LatLng(centreLat,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), fitted);
    }
}
