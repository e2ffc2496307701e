package com.dralaza.ourschoolbus.services.beacons;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ScanBeaconService_ extends ScanBeaconService {


  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  /**
   * Builds intents that target ScanBeaconService_, so they start or bind this subclass, not
   * ScanBeaconService.
   */
  public static class IntentBuilder_
      extends ServiceIntentBuilder<IntentBuilder_> {

    public IntentBuilder_(Context context) {
      super(context, ScanBeaconService_.class);
    }

  }

}
