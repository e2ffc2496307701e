/*
 * Holds an address the API resolved along with its coordinates. Because lat and lng arrive as
 * strings, callers must parse them before any numeric use.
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
public class APIParseAddressModel {

    @SerializedName("address")
    private @NonNull
    String address;

    @SerializedName("lat")
    private @NonNull
    String latitude;

    @SerializedName("lng")
    private @NonNull
    String longitude;
}
