/*
 * Maps the logout reply's success value, kept as a String, onto successLogout with
 * Lombok-generated accessors.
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
public class APILogoutModel {

    @SerializedName("success")
    private @NonNull
    String successLogout;
}
