/*
 * Holds fromTime, toTime and busId as longs, in constructor argument order.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RequestLocationsEvent {

  private long fromTime;
  private long toTime;
  private long busId;
}
