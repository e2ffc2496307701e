/*
 * Carries a route id and status between JSON and Java through Gson, with accessors generated by
 * Lombok.
 */
package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ApiRouteStatusChangeModel {

    /**
     * The JSON key is id but the field is routeId, held as an int.
     */
    @SerializedName("id")
    private int routeId;

    @SerializedName("status")
    private String routeStatus;
}
