package com.dralaza.ourschoolbus.sockets.models;

import com.google.gson.annotations.SerializedName;
import com.dralaza.ourschoolbus.sockets.BusLocation;

import java.util.List;

import lombok.Data;

/**
 * The server's answer to "historyByDeltaTime": the stored positions of each requested bus.
 */
@Data
public class LocationHistory {
    @SerializedName("success")
    boolean success;
    @SerializedName("busLocations")
    List<BusLocation> busLocations;
}
