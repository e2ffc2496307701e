/*
 * Holds one student's identity, contact, school, route, beacon, exclusion period and bus driver
 * details as public fields, extending DBFlow's BaseModel so an instance can use the library's
 * model save and load methods.
 */
package com.dralaza.ourschoolbus.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Student extends BaseModel {
  public int id;
  public int studentId;
  public String name;
  public String nationalId;
  public String address;
  public double longitude;
  public double latitude;
  public String imageId;
  public int schoolId;
  public String phone;
  public String phoneCode;
  public String email;
  public String schoolName;
  public int routeId;
  public String beconUuid;
  public int beaconMinor;
  public int beaconMajor;
  public String excludedFrom;
  public String excludedUntil;
  public String busNumber;
  public String driverPhone;
  public String driverName;
}
