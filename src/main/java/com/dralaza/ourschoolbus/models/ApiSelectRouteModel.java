/*
 * Serializable response model whose single field takes the JSON "success" string; Gson ignores
 * @NonNull, so a response without "success" leaves it null.
 */
package com.dralaza.ourschoolbus.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApiSelectRouteModel implements Serializable{

    @SerializedName("success")
    @NonNull
    private String resultMessage;
}
