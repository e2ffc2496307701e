/*
 * Holds a user's profile, location and auth token as the server sends them. Gson maps the keys and
 * Lombok builds the accessors and constructors, and clone copies it through JSON.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APIUserModel implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    @SerializedName("phone_code")
    private String phone_code;

    @SerializedName("phone_number")
    private String phone_number;

    @SerializedName("address")
    private String address;

    /**
     * School id is a String here but an int in the student model.
     */
    @SerializedName("school_id")
    private String schoolId;

    @SerializedName("image_id")
    private String imageId;

    /**
     * The token is an ordinary field, so clones and serialized copies carry it too.
     */
    @SerializedName("token")
    private String authToken;

    /**
     * Missing lat or lng parse as 0.0, since both are primitives.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    // Deep copy through a JSON round trip
    @Override
    public APIUserModel clone(){
        Gson gson = new Gson();
        String userString = gson.toJson(this);
        return gson.fromJson(userString,this.getClass());
    }
}
