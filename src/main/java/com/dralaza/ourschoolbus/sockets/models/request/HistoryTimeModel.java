package com.dralaza.ourschoolbus.sockets.models.request;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One entry of a "historyByDeltaTime" request: a bus and a period in epoch milliseconds (UTC).
 */
@Data
public class HistoryTimeModel {
    @SerializedName("startTime")
    long startTime;
    @SerializedName("endTime")
    long endTime;
    @SerializedName("busId")
    int busId;
}
