/*
 * Carries no payload, so subscribers act on its type alone.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class LocationsUpdateEvent {}
