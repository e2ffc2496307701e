package com.dralaza.ourschoolbus.sockets.models;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Payload of "updateBus": a route of a bus was started or finished. Keys are snake_case as in
 * sockets.Location.
 */
@Data
public class RouteStatus {
    @SerializedName("route_id")
    Long routeId;
    @SerializedName("bus_id")
    Long busId;
    @SerializedName("route_status")
    String routeStatus;
}
