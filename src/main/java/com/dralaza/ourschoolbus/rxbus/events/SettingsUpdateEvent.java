/*
 * An empty marker class; subscribers respond to its type only.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class SettingsUpdateEvent {}
