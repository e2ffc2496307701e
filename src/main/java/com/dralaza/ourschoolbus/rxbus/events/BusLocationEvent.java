package com.dralaza.ourschoolbus.rxbus.events;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.sockets.Location;

public class BusLocationEvent {


  private Location location;
  private boolean needStoreToDb;

  public BusLocationEvent(Location location, boolean storeToDb) {
    this.location = location;
    this.needStoreToDb = storeToDb;
  }

  /**
   * Each getter returns 0 when no location was given, instead of throwing.
   */
  public int getRouteId() {
    return location != null ? location.getRouteId() : 0;
  }

  public int getBusId() {
    return location != null ? location.getBusId() : 0;
  }

  /**
   * Returns null unless both coordinates are non-zero, so a zero latitude or longitude counts as no
   * position; south and west (negative) coordinates are positions.
   */
  public LatLng getLatLng() {
    return (location != null && location.getLat() != 0 && location.getLng() != 0)
        ? new LatLng(location.getLat(), location.getLng())
        : null;
  }

  public Location getLocation() {
    return location;
  }

  public long getTimeInMilliseconds() {
    return location != null ? location.getTime() : 0;
  }

  public boolean isNeedStoreToDb() {
    return needStoreToDb;
  }

  /**
   * Equality compares only the wrapped location and ignores needStoreToDb; two events without a
   * location are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    BusLocationEvent other = (BusLocationEvent) obj;
    return location == null ? other.location == null : location.equals(other.location);
  }
}
