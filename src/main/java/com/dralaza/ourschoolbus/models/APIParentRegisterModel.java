/*
 * Registration reply that adds a token and a role to the success field inherited from the logout
 * model, and Gson fills both levels.
 */
package com.dralaza.ourschoolbus.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APIParentRegisterModel extends APILogoutModel{

@SerializedName("api_token")
String apiToken;

@SerializedName("role")
String userRole;

}
