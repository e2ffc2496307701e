/*
 * Holds one map position with a rotation, plus a count of how often that area came up. The
 * constructor starts the count at one.
 */
package com.dralaza.ourschoolbus.presentation.model;

import com.google.android.gms.maps.model.LatLng;

public class RouteDirectionPoint {

    private LatLng displayingAreaPosition;
    private float rotation;
    private int areaRepeateCount = 0;

    public RouteDirectionPoint(LatLng displayingAreaPosition, float rotation){
        this.displayingAreaPosition = displayingAreaPosition;
        this.rotation = rotation;
        this.areaRepeateCount = 1;
    }

    public float getRotation() {
        return rotation;
    }

    public int getAreaRepeateCount() {
        return areaRepeateCount;
    }

    public LatLng getDisplayingAreaPosition() {
        return displayingAreaPosition;
    }

    /**
     * The count only rises: two calls after construction give 3.
     */
    public void increaseRepeateCount(){
        areaRepeateCount++;
    }
}
