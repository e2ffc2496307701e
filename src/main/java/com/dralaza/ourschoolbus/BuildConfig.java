package com.dralaza.ourschoolbus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dralaza.ourschoolbus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.2";
  public static final String GIT_COMMIT = "b913657";
  public static final String HOST = System.getProperty("ourschoolbus.host", "http://transit-app.example");
  public static final String TRACCAR_API_HOST = System.getProperty("ourschoolbus.traccar_api_host", "http://transit-app.example:5055/");
  public static final String SOCKET_ADDRESS = System.getProperty("ourschoolbus.socket_address", "http://transit-app.example:9092");
  public static final String GOOGLE_API_HOST = System.getProperty("ourschoolbus.google_api_host", "https://maps.googleapis.com");
}
