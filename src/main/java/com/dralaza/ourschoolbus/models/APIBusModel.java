/*
 * Holds one bus record that Gson decodes from the API's JSON, with each field bound to its
 * snake_case key. Lombok generates the accessors, equality and both constructors.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.annotation.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APIBusModel {

    @SerializedName("id")
    @NotNull
    String id;

    @SerializedName("title")
    @NotNull
    String busTitle;

    @SerializedName("number")
    @NotNull
    String busNumber;

    @SerializedName("school_id")
    String schoolId;

    @SerializedName("driver_id")
    String driverId;

    @SerializedName("route_id")
    String routeId;

    @SerializedName("device_tracker_uuid")
    String busTrackerId;

    /**
     * This stays 0 when the key is absent, because Gson leaves the primitive's default in place.
     */
    @SerializedName("device_tracking_mode")
    int busTrackerMode;
}
