/*
 * Has no fields, so subscribers can react only to its type.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class BusUpdatedEvent {}
