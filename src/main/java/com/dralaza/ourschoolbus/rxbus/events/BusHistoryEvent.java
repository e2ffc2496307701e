/*
 * Wraps one LocationHistory; Lombok generates the constructor, accessors, equality and toString.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import com.dralaza.ourschoolbus.sockets.models.LocationHistory;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BusHistoryEvent {
  LocationHistory history;
}
