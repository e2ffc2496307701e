/*
 * Carries a driver's route assignment from the API. Implementing Serializable lets whole instances
 * be written out with Java serialization, which works because every field is a String or a double.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APIDriverRouteModel implements Serializable {

    /**
     * JSON numbers map to double, so an integer id such as 12 arrives as 12.0.
     */
    @SerializedName("route_id")
    private @NonNull
    double routeId;

    @SerializedName("bus_id")
    private @NonNull
    double busId;

    @SerializedName("route_status")
    private @NonNull
    String routeStatus;

    @SerializedName("started_at")
    private String routeStartedDate;
}
