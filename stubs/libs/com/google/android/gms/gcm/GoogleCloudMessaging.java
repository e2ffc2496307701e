// Stand-in for GCM's GoogleCloudMessaging (play-services-gcm): the scope constant for InstanceID tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
