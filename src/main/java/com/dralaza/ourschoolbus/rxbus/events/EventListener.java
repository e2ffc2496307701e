package com.dralaza.ourschoolbus.rxbus.events;

/**
 * With a single abstract method, a listener can be supplied as a lambda.
 */
public interface EventListener {
  void event(BaseEvent event);
}
