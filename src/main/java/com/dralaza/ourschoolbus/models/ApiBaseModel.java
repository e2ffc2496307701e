/*
 * Gson target for the "errors" object of an API response, with each key mapped to one string;
 * Lombok adds accessors.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApiBaseModel {

    @SerializedName("errors")
    private HashMap<String,String> errorsHashMap;
}
