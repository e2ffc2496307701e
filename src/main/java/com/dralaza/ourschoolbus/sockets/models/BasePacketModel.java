package com.dralaza.ourschoolbus.sockets.models;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The server's answer to "auth": {"success": bool, "error": "..."}. success is boxed so its getter
 * is getSuccess().
 */
@Data
public class BasePacketModel {
    @SerializedName("success")
    Boolean success;
    @SerializedName("error")
    String error;
}
