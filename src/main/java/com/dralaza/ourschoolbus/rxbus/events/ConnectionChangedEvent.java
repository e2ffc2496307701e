package com.dralaza.ourschoolbus.rxbus.events;

/**
 * Whether the phone has a network connection after a connectivity change.
 */
public class ConnectionChangedEvent {

  private boolean connect;

  public ConnectionChangedEvent(boolean connect) {
    this.connect = connect;
  }

  public boolean isConnect() {
    return connect;
  }
}
