/*
 * Carries no payload; subscribers react simply to receiving this type.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class SynchronizationStartEvent {}
