/*
 * Holds no data; receiving an instance is the whole message.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class ChildrenChangedEvent {}
