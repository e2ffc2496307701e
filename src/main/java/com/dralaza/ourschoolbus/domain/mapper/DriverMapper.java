/*
 * Builds a driver domain model from the API driver record, with the id taken from the driverId
 * argument rather than from the record; a null record yields the undefined instance and the
 * supplied id is then dropped.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.dralaza.ourschoolbus.data.network.model.ApiDriverModel;
import com.dralaza.ourschoolbus.domain.model.DriverModel;

/**
 * Converts the API driver model into DriverModel.
 */
public class DriverMapper {

    public static DriverModel driverConvertedFromApiModel(int driverId, ApiDriverModel driverApiModel) {

        if (driverApiModel == null)
            return DriverModel.undefinedInstance();

        DriverModel driverModel = new DriverModel();
        driverModel.setId(driverId);
        driverModel.setName(driverApiModel.getName());
        driverModel.setEmail(driverApiModel.getEmail());
        driverModel.setPhone(driverApiModel.getPhone());
        driverModel.setImageId(driverApiModel.getImage_id());

        return driverModel;
    }
}
