/*
 * Contains no fields; subscribers distinguish it purely by its class.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class ProfileUpdateEvent {}
