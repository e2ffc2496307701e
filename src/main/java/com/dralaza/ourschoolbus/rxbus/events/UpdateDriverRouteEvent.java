/*
 * An empty class used only as a type signal for subscribers.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class UpdateDriverRouteEvent {}
