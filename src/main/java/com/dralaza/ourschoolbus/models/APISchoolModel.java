/*
 * Gson-mapped school record whose fields are renamed from the JSON keys, with Lombok-generated
 * accessors and constructors.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APISchoolModel {
    @SerializedName("id")
    String id;

    @SerializedName("title")
    String schoolTitle;

    /**
     * JSON "image_id" lands in schoolImage, so the JSON key and the field name differ.
     */
    @SerializedName("image_id")
    String schoolImage;

    /**
     * Coordinates stay strings, so any numeric use needs parsing.
     */
    @SerializedName("lat")
    String lat;

    @SerializedName("lng")
    String lng;


    @SerializedName("address")
    String address;
}
