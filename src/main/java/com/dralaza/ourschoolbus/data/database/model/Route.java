/*
 * Plain DBFlow model for one `Route` row; Route_Adapter maps each public field to a column.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Route extends BaseModel {

    public int id;

    public int routeId;

    public int busId;

    public String jsonData;

    public String status;

    public String routeStartDate;
}
