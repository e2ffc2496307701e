/*
 * Turns API bus data and socket location updates into the app's bus domain models through two
 * static converters. The bus converter falls back to the model's undefined instance when there is
 * nothing to identify the bus. The location converter copies every field straight across.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.sockets.Location;

/**
 * Converts the API Bus model into DB Bus model.
 */
public class BusMapper {

    public BusMapper() {
    }


    public static BusModel busConvertedFromApiModel(APIBusModel busModel) {

        // A bus without an id cannot be represented, so callers get the undefined instance instead
        // of null and need not null-check the result.
        if (busModel == null || busModel.getId() == null)
            return BusModel.undefinedInstance();

        BusModel bus = new BusModel();
        bus.setId(Integer.valueOf(busModel.getId()));
        bus.setTitle(busModel.getBusTitle());
        bus.setNumber(busModel.getBusNumber());

        bus.setRouteId(busModel.getRouteId() != null ? Integer.valueOf(busModel.getRouteId()) : BusModel.BUS_UNDEFINED_ID); //bus may not has permanent route
        bus.setDriverId(busModel.getDriverId() != null ? Integer.valueOf(busModel.getDriverId()) : BusModel.BUS_UNDEFINED_ID); //bus may not has permanent driver
        bus.setSchoolId(busModel.getSchoolId() != null ? Integer.valueOf(busModel.getSchoolId()) : BusModel.BUS_UNDEFINED_ID); //bus may not has permanent school

        bus.setBusTrackerId(busModel.getBusTrackerId());
        bus.setBusTrackerMode(busModel.getBusTrackerMode());
        return bus;
    }

    /**
     * There is no null check here: the location is dereferenced at once, and its time value is
     * stored unchanged as the millisecond field.
     */
    public static BusLocationModel busLocationConvertedFromSocketModel(Location location){
        BusLocationModel busLocationModel = new BusLocationModel();
        busLocationModel.setLng(location.getLng());
        busLocationModel.setLat(location.getLat());
        busLocationModel.setTimeInMSeconds(location.getTime());
        busLocationModel.setBusId(location.getBusId());
        busLocationModel.setRouteId(location.getRouteId());
        return busLocationModel;
    }
}
