/*
 * Holds one Gson-mapped bus position report with coordinates, route and bus ids, time and a
 * hardware tracker flag.
 */
package com.dralaza.ourschoolbus.sockets;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@Getter
public class Location {
    @SerializedName("isHwTracker")
    boolean isHwTracker;
    @SerializedName("lat")
    double lat;
    @SerializedName("lng")
    double lng;
    @SerializedName("route_id")
    int routeId;
    @SerializedName("bus_id")
    int busId;
    @SerializedName("time")
    long time;

    /**
     * isHwTracker is excluded, so reports differing only in that flag are equal. Doubles use ==,
     * so 0.0 equals -0.0 and a NaN coordinate never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Location location = (Location) obj;
        return lat == location.lat && lng == location.lng && routeId == location.routeId &&
                busId == location.busId && time == location.time;
    }
}
