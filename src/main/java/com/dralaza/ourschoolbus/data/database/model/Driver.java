/*
 * Plain DBFlow BaseModel record for a driver, with an int id, an int driverId and four string
 * fields.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Driver extends BaseModel {

    public int id;

    public int driverId;

    public String name;

    public String email;

    public String phone;

    public String imageId;
}
