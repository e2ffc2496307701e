/*
 * Copies bus records field for field between the BusTable database row and the BusModel domain
 * object, in both directions. The row's busId maps to the model's id; the other fields keep their
 * names: title, number, school, route, driver, and bus tracker mode and id. Both methods read
 * their argument's fields directly, so it must not be null.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.BusTable;
import com.dralaza.ourschoolbus.domain.model.BusModel;

public class BusMapper {

    public static BusModel convertToDomainModel(BusTable bus){
        BusModel busModel = new BusModel();
        busModel.setId(bus.busId);
        busModel.setTitle(bus.title);
        busModel.setNumber(bus.number);
        busModel.setSchoolId(bus.schoolId);
        busModel.setRouteId(bus.routeId);
        busModel.setDriverId(bus.driverId);
        busModel.setBusTrackerMode(bus.busTrackerMode);
        busModel.setBusTrackerId(bus.busTrackerId);
        return busModel;
    }

    public static BusTable convertFromDomainModel(BusModel busModel){
        BusTable bus = new BusTable();
        bus.busId = busModel.getId();
        bus.driverId = busModel.getDriverId();
        bus.title = busModel.getTitle();
        bus.number = busModel.getNumber();
        bus.schoolId = busModel.getSchoolId();
        bus.routeId = busModel.getRouteId();
        bus.busTrackerId = busModel.getBusTrackerId();
        bus.busTrackerMode = busModel.getBusTrackerMode();
        return bus;
    }
}
