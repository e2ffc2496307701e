/*
 * Plain DBFlow BaseModel record of one bus position sample, read and written through
 * BusLocation_Adapter.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BusLocation extends BaseModel {

    public int id;

    public int busId;

    public int routeId;

    public double lat;

    public double lng;

    public double latOnRoute;

    public double lngOnRoute;

    public long timeInMSeconds;
}
