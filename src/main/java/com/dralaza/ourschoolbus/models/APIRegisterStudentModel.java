/*
 * Gson-mapped holder for a student-registration response, with Lombok generating accessors and
 * both constructors.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIRegisterStudentModel {
    /**
     * Filled from the JSON "id" key and kept as text.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;
}
