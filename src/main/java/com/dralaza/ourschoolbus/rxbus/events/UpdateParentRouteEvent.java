/*
 * Contains no data; its type is all that subscribers receive.
 */
package com.dralaza.ourschoolbus.rxbus.events;

public class UpdateParentRouteEvent {}
