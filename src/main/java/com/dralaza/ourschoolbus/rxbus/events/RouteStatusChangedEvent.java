/*
 * Holds a route id, a bus id and a status string, passed in that order.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class RouteStatusChangedEvent {

  private long routeId;
  private long busId;
  private String routeStatus;
}
