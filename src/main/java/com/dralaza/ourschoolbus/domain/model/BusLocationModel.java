package com.dralaza.ourschoolbus.domain.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents a raw bus location
 */
@AllArgsConstructor
@ToString
@Setter
public class BusLocationModel implements Serializable {

    @Getter
    public int busId;
    @Getter
    public int routeId;
    @Getter
    public double lat;
    @Getter
    public double lng;
    @Getter
    public long timeInMSeconds;
    @Getter
    public LatLng projOnRoute;

    /**
     * The no-arg constructor marks the position as unset with -200, which is outside every valid
     * latitude and longitude. originLatLng depends on this value.
     */
    public BusLocationModel() {
        lat = -200; // Default invalid latitude
        lng = -200; // Default invalid longitude
    }

    // Compares position, bus and route; the timestamp is ignored
    @Override
    public boolean equals(Object obj)
    {
        // Checking the reference
        if (this == obj)
            return true;


        // Checking the class type. If two
        // objects of different class then
        // they are not equal
        if (obj == null
                ||
                this.getClass()
                        != obj.getClass())
            return false;

        BusLocationModel busLocationModel =
                (BusLocationModel) obj;
        // Coordinates are compared with ==, so two positions must be exactly identical, not merely
        // close, to count as equal.
        return lat == busLocationModel.lat
                && lng == busLocationModel.lng
                && busId == busLocationModel.busId
                && routeId == busLocationModel.routeId;
    }

    /**
     * Returns null while either coordinate still holds the -200 marker, so callers must handle a
     * missing position.
     */
    public LatLng originLatLng(){
        LatLng latLng = null;
        if(lat != -200  && lng!= -200){
             latLng = new LatLng(lat, lng);
        }

        return latLng;
    }

    @Override
    public int hashCode(){
        int hash = 77;
        hash = hash + busId;

        hash = 11 * hash + routeId;

        hash = 11 * hash + Double.valueOf(lat).hashCode();

        hash = 11 * hash + Double.valueOf(lng).hashCode();

        return hash;
    }
}
