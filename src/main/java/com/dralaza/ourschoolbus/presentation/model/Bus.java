package com.dralaza.ourschoolbus.presentation.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model which represent user Bus
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Bus implements Serializable {

    // Bus id.
    private int id;

    // Bus title.
    private String title;

    // Bus number.
    private String number;

    // Route id.
    private int routeId;

    // Driver id.
    private int driverId;

    // School id.
    private int schoolId;

}
