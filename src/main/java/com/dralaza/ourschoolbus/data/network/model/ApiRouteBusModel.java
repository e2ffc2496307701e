/*
 * Holds one route-and-bus pairing as Gson reads it from JSON, with Lombok supplying accessors and
 * constructors. Every field, the ids and the start time included, stays a raw string.
 */
package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ApiRouteBusModel {

    @SerializedName("route_id")
    private String routeId;

    @SerializedName("bus_id")
    private String busId;

    @SerializedName("tracker_id")
    private String trackerId;

    @SerializedName("route_status")
    private String routeStatus;

    /**
     * The started_at text is kept unparsed here.
     */
    @SerializedName("started_at")
    private String routeStartedDate;
}
