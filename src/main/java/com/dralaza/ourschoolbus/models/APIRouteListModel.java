/*
 * Gson-mapped route list entry with an id and a title, both held as strings, and Lombok-generated
 * accessors and constructors.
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
public class APIRouteListModel {

    /**
     * Marked non-null for Android lint only, so Gson still leaves it null when the JSON omits
     * "id".
     */
    @SerializedName("id")
    @NonNull
    private String id;

    @SerializedName("title")
    @NonNull
    private String title;
}
