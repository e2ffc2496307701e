package com.dralaza.ourschoolbus.rxbus.events;

/**
 * An event on the RxBus: its numeric type, which subscribers dispatch on, and an optional payload.
 */
public class BaseEvent<T> {

    private int eventType;
    private T data;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public BaseEvent(int eventType, T data) {
        this.eventType = eventType;
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public T getData() {
        return data;
    }
}
