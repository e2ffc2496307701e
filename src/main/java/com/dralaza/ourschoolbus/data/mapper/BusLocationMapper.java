/*
 * Converts bus positions between the database BusLocation row and the BusLocationModel domain
 * object, copying bus id, route id, coordinates and timestamp directly. The optional projection
 * onto the route is a LatLng in the model but two doubles in the row, where UNDEFINED_GPS_VALUE in
 * a coordinate stands for no projection.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.data.database.model.BusLocation;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;

import static com.dralaza.ourschoolbus.constants.Constants.UNDEFINED_GPS_VALUE;

public class BusLocationMapper {

    public static BusLocationModel convertToDomainModel(BusLocation location) {
        BusLocationModel locationModel = new BusLocationModel();
        locationModel.setBusId(location.busId);
        locationModel.setRouteId(location.routeId);
        locationModel.setLat(location.lat);
        locationModel.setLng(location.lng);
        locationModel.setTimeInMSeconds(location.timeInMSeconds);

        LatLng latLngOnRoute = null;
        // Both coordinates must differ from the sentinel to build a LatLng; if either one holds
        // it, the projection reads back as null rather than half defined.
        if(location.latOnRoute != UNDEFINED_GPS_VALUE && location.lngOnRoute != UNDEFINED_GPS_VALUE) {
            latLngOnRoute = new LatLng(location.latOnRoute, location.lngOnRoute);
        }
        locationModel.setProjOnRoute(latLngOnRoute);
        return locationModel;
    }

    public static BusLocation convertFromDomainModel(BusLocationModel busLocationModel){
        BusLocation busLocation  = new BusLocation();
        busLocation.busId = busLocationModel.getBusId();
        busLocation.lat = busLocationModel.getLat();
        busLocation.lng = busLocationModel.getLng();
        busLocation.timeInMSeconds = busLocationModel.getTimeInMSeconds();
        busLocation.routeId = busLocationModel.getRouteId();
        // A null projection is written as the sentinel in both columns, so it round-trips back to
        // null through convertToDomainModel.
        busLocation.latOnRoute = busLocationModel.getProjOnRoute() != null ? busLocationModel.getProjOnRoute().latitude : UNDEFINED_GPS_VALUE;
        busLocation.lngOnRoute = busLocationModel.getProjOnRoute() != null ? busLocationModel.getProjOnRoute().longitude : UNDEFINED_GPS_VALUE;
        return busLocation;
    }
}
