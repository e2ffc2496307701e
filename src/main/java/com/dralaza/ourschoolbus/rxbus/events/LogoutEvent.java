/*
 * An empty class whose type alone is the signal to subscribers.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class LogoutEvent {}
