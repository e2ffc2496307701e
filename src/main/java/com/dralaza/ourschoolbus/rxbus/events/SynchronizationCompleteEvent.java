/*
 * Has no fields, so its class alone tells subscribers what happened.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class SynchronizationCompleteEvent {}
