/*
 * Gson-mapped route with a numeric id, a title and nested point data.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIRoutesModel {

    /**
     * The JSON "id" is read as an int here, unlike the string ids in the other models.
     */
    @SerializedName("id")
    @NonNull
    private int routeId;

    @SerializedName("title")
    @NonNull
    private String routeTitle;

    /**
     * The nested "points" object is deserialized into its own model type.
     */
    @SerializedName("points")
    @NonNull
    private APIGoogleRouteModel routePoints;
}
