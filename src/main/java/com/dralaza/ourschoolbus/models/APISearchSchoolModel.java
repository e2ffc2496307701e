/*
 * Gson-mapped school search hit carrying only a title and an id.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APISearchSchoolModel {
    /**
     * Package-private, unlike id, yet still given Lombok accessors.
     */
    @SerializedName("title")
    String title;

    @SerializedName("id")
    private String id;
}
