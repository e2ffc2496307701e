package com.dralaza.ourschoolbus.rxbus.events;

import java.util.Map;

/**
 * With a single abstract method, a listener can be supplied as a lambda.
 */
public interface EventListener {
  void event(BaseEvent event);

  /**
   * Hands the event to the listener of its type; types without one are ignored. A listener's
   * failure is printed and stops here, since in RxJava an error would end the bus subscription
   * that calls this, and no later event would arrive.
   */
  static void dispatch(Map<Integer, EventListener> listeners, BaseEvent event) {
    try {
      if (listeners.containsKey(event.getEventType()))
        listeners.get(event.getEventType()).event(event);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
