/*
 * Carries one bus-arrival notice of one of two kinds, created through the two static factories
 * because the constructor is private. initForChild fills the child and distance and leaves
 * routeId, busName and schoolName at their defaults. initForRouteEnd fills distance, route, bus
 * and school and leaves child null. Lombok adds setters, equality and toString on top.
 */
package com.dralaza.ourschoolbus.rxbus.events;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@Data
@EqualsAndHashCode
public class BusArriveEvent {

  /**
   * arriveObject records which factory built the event, so a reader knows which fields were
   * filled.
   */
  public enum ArriveObject {ArriveObjectChild, ArriveObjectRouteFinish}


  private ChildModel child;
  private int distance;
  private ArriveObject arriveObject;
  private int routeId;
  private String busName;
  private String schoolName;


  private BusArriveEvent() {
  }

  public static BusArriveEvent initForChild(ChildModel childModel, int distance) {
    BusArriveEvent childArriveEvent = new BusArriveEvent();
    childArriveEvent.child = childModel;
    childArriveEvent.arriveObject = ArriveObject.ArriveObjectChild;
    childArriveEvent.distance = distance;
    return childArriveEvent;
  }

  public static BusArriveEvent initForRouteEnd(int routeId, int distance, String busName, String schoolName) {
    BusArriveEvent finishEvent = new BusArriveEvent();
    finishEvent.arriveObject = ArriveObject.ArriveObjectRouteFinish;
    finishEvent.distance = distance;
    finishEvent.routeId = routeId;
    finishEvent.busName = busName;
    finishEvent.schoolName = schoolName;
    return finishEvent;
  }
}
