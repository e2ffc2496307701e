/*
 * Carries a single bus id, set at construction and only read afterwards.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class BusDeletedEvent {

  private int busId;

  public BusDeletedEvent(int busId) {
    this.busId = busId;
  }

  public int getBusId() {
    return busId;
  }
}
