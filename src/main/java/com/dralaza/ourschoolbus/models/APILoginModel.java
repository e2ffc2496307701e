/*
 * Holds the login reply: the token from api_token and the user's role string, with
 * Lombok-generated accessors and constructors.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APILoginModel {

    @SerializedName("api_token")
    private @NonNull
    String authToken;

    @SerializedName("role")
    private @NonNull
    String userRole;
}
