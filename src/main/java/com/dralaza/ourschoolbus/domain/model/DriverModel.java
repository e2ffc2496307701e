package com.dralaza.ourschoolbus.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of a bus driver as a parent sees him.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DriverModel {
    private int id;
    private String name;
    private String email;
    private String phone;
    private String imageId;

    /**
     * Placeholder driver with id -1; callers compare the id with -1 to tell "no driver".
     */
    public static DriverModel undefinedInstance(){
        DriverModel driver = new DriverModel();
        driver.setId(-1);
        return driver;
    }
}
