/*
 * Holds one student record as exchanged with the server. Gson maps each @SerializedName JSON key
 * onto its field, and Lombok generates the accessors, equals, hashCode, toString and both
 * constructors. clone gives an independent copy by writing the object to JSON and parsing it back.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIStudentModel implements Serializable{


    /**
     * Gson leaves primitive fields at 0 when their key is absent, so a zero id can mean no id was
     * sent.
     */
    @SerializedName("id")
    @NonNull
    private int studentId;
    @SerializedName("uuid")
    private String UUID;
    @SerializedName("major")
    private int beaconMajor;
    @SerializedName("minor")
    private int beaconMinor;
    @SerializedName("name")
    private String studentName;
    @SerializedName("national_id")
    private String studentNatId;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_code")
    private String phone_code;
    @SerializedName("phone_number")
    private String phone_number;
    @SerializedName("address")
    private String address;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("school")
    private String school;
    @SerializedName("school_id")
    private int schoolId;
    @SerializedName("route_id")
    private int routeId;
    /**
     * Route coordinates are kept as text here, unlike the double lat and lng of the user model.
     */
    @SerializedName("lng")
    private String longitudeOnRoute;
    @SerializedName("lat")
    private String latitudeOnRoute;
    @SerializedName("image_id")
    private String imageId;
    @SerializedName("from_exclude_date")
    private String excludedFrom;
    @SerializedName("to_exclude_date")
    private String excludedUntil;
    @SerializedName("status")
    private String status;
    /**
     * Lombok drops the is prefix for boolean fields, giving isEditable() and setEditable().
     */
    @SerializedName("isEditable")
    private boolean isEditable;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("driver_phone")
    private String driverPhone;
    @SerializedName("bus_number")
    private String busNumber;

    // Deep copy through a JSON round trip
    @Override
    public APIStudentModel clone(){
        Gson gson = new Gson();
        String studentString = gson.toJson(this);
        // Passing the runtime class returns a copy of the same class, and fields that were null
        // are left out of the JSON and stay null.
        return gson.fromJson(studentString,this.getClass());
    }
}
