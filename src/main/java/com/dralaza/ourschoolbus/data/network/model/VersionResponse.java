package com.dralaza.ourschoolbus.data.network.model;

/**
 * Model for the response of getting the version of systems.
 */
public class VersionResponse {
    /**
     * No getter exists, so only version is readable by callers.
     */
    private String platform;
    private String version;

    public String getVersion() {
        return version;
    }
}
