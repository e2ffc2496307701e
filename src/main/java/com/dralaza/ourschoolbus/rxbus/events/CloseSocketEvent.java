/*
 * Has no fields; its explicit empty constructor matches the default one.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class CloseSocketEvent {

  public CloseSocketEvent() {
  }

}
