/*
 * DBFlow BaseModel record for one bus; the adapter's table makes busId unique, so saving a
 * duplicate busId replaces the older row.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BusTable extends BaseModel {

    public int id;

    public int busId;

    public String title;

    public String number;

    public int driverId;

    public int routeId;

    public int schoolId;

    public String busTrackerId;

    public int busTrackerMode;
}
