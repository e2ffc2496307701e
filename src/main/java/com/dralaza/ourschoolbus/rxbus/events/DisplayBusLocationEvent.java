/*
 * Groups bus and route ids with a RouteStepLocation and a LatLng; Lombok's constructor takes these
 * four values in declaration order.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import com.google.android.gms.maps.model.LatLng;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DisplayBusLocationEvent {

  private int busId;
  private int routeId;
  private RouteStepLocation busRouteLocation;
  private LatLng originBusLocation;
}
