/*
 * Holds a child's profile, route, beacon and exclusion-period data as a Lombok-generated
 * serializable bean, with a JSON-based copy and a check of whether today falls outside the
 * exclusion period.
 */
package com.dralaza.ourschoolbus.domain.model;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.utils.DateUtils;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of a child including all his data
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChildModel implements Serializable{
    private int id;
    private String name;
    private double lat;
    private double lng;
    private int routeId;
    private String email;
    private String phone;
    private String phoneCode;
    private String imageId;
    private int schoolId;
    private String schoolName;
    private String address;
    private String nationalId;
    private String beconUuid;
    private int beaconMajor;
    private int beaconMinor;
    private String excludedFrom;
    private String excludedUntil;
    private String status;
    private boolean isEditable;
    private String driverName;
    private String driverPhone;
    private String busNumber;

    @Override
    public ChildModel clone(){
        // Copies by serializing to JSON and back with Gson, so the result shares no references
        // with this object.
        final Gson gson = new Gson();
        final String stringedObject = gson.toJson(this);
        return gson.fromJson(stringedObject, getClass());
    }

    public boolean isStudentPresentToday(){
        boolean isPresentToday = true;

        // With either bound missing the child counts as present; otherwise both strings are turned
        // into timestamps and compared with today's.
        if((this.excludedFrom != null) && (this.excludedUntil != null)){
            long excludedFromMs = DateUtils.getTimestampFromDate(this.excludedFrom);
            long excludedUntilMs = DateUtils.getTimestampFromDate(this.excludedUntil);

            long todayDate = DateUtils.getCurrentDateInMillis();
            // Both bounds are inclusive: with from 1000 and until 2000, today 2000 gives absent
            // and 2001 gives present.
            isPresentToday =  todayDate < excludedFromMs || todayDate  > excludedUntilMs;
        }
        return isPresentToday;
    }

}
