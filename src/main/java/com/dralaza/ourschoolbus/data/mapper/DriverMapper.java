/*
 * Copies driver records between the Driver database row and the DriverModel domain object:
 * driverId maps to the model's id, and name, email, phone and imageId pass through unchanged. Both
 * methods read their argument directly, so it must not be null.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.Driver;
import com.dralaza.ourschoolbus.domain.model.DriverModel;

public class DriverMapper {

    public static DriverModel convertToDomainModel(Driver driver){
        DriverModel driverModel = new DriverModel();
        driverModel.setId(driver.driverId);
        driverModel.setName(driver.name);
        driverModel.setEmail(driver.email);
        driverModel.setPhone(driver.phone);
        driverModel.setImageId(driver.imageId);
        return driverModel;
    }

    public static Driver convertFromDomainModel(DriverModel driverModel){
        Driver driver = new Driver();
        driver.driverId = driverModel.getId();
        driver.imageId = driverModel.getImageId();
        driver.name = driverModel.getName();
        driver.email = driverModel.getEmail();
        driver.phone = driverModel.getPhone();
        return driver;
    }
}
