/*
 * Carries one boolean flag, set at construction and never changed afterwards.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class OfflineModeEvent {

  private boolean isOffline;

  public OfflineModeEvent(boolean isOffline) {
    this.isOffline = isOffline;
  }

  public boolean isOffline() {
    return isOffline;
  }
}
