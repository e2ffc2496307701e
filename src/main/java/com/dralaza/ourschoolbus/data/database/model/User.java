/*
 * Holds a user's account, role, contact, location, notification distance and token values in
 * public mutable fields on a DBFlow BaseModel. Unlike Student, schoolId here is a String.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class User extends BaseModel {

    public int id;

    public int userId;

    public String email;

    public String name;

    public String phone;

    public String phoneCode;

    public String userRole;

    public String address;

    public String imageId;

    public double lat;

    public double lng;

    public double notifyDistance;

    public String schoolId;

    public String gcmToken;

    public String authToken;
}
