/*
 * Gson-mapped message pairing a bus id with its list of Location reports; Lombok generates
 * accessors and equality.
 */
package com.dralaza.ourschoolbus.sockets;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class BusLocation {
    @SerializedName("busId")
    int busId;
    @SerializedName("locations")
    List<Location> locations;

}
