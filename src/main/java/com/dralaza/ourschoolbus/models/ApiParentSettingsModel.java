/*
 * Parent settings carried as JSON "distance" and "is_notify", both ints, so notification arrives
 * as a number rather than a boolean; Lombok adds accessors.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApiParentSettingsModel {

    @SerializedName("distance")
    private int distance;
    @SerializedName("is_notify")
    private int notify;
}
