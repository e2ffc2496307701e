/*
 * Holds a stored route record (route id, bus id, status, start date) whose route geometry is kept
 * as a JSON string, and turns that string into an APIGoogleRouteModel with Gson when asked.
 */
package com.dralaza.ourschoolbus.domain.model;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RouteEntity {

    public static int ROUTE_UNDEFINED_ID = -1;

    private int routeId;
    private String routeJson;
    private int busId;
    private String status;
    private String startedDate;

    public static RouteEntity undefinedInstance()  {
        return new RouteEntity(ROUTE_UNDEFINED_ID, null, ROUTE_UNDEFINED_ID, null, null);
    }

    public APIGoogleRouteModel routeModelFromJson()  {
        APIGoogleRouteModel googleRouteModel = null;

        // Null or empty JSON returns null without a parse attempt, so callers must check the
        // result before using it.
        if (routeJson != null && !routeJson.isEmpty()) {
            Gson gson = new Gson();
            googleRouteModel = gson.fromJson(routeJson, APIGoogleRouteModel.class);
        }

        return googleRouteModel;
    }
}
