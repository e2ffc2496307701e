/*
 * Gson maps a driver's JSON fields onto this class through @SerializedName, and Lombok generates
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.dralaza.ourschoolbus.data.network.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ApiDriverModel {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_code")
    private String phoneCode;

    /**
     * The JSON key phone_number fills the field phone, so the accessor is getPhone.
     */
    @SerializedName("phone_number")
    private String phone;

    @SerializedName("image_id")
    private String image_id;
}
