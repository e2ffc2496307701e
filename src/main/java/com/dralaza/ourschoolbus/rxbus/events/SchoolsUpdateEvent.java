/*
 * Carries no data; posting an instance is the entire notification.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class SchoolsUpdateEvent {}
