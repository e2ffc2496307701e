package com.dralaza.ourschoolbus.rxbus;

import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus. Events go only to those subscribed when they are posted; posting is
 * safe from any thread.
 */
public class RxBus {

    private static RxBus instance;

    private final Subject<BaseEvent, BaseEvent> bus = new SerializedSubject<>(PublishSubject.<BaseEvent>create());

    public static synchronized RxBus instanceOf() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    /**
     * Posts the event to every subscriber.
     */
    public void post(BaseEvent event) {
        bus.onNext(event);
    }

    public Observable<BaseEvent> getEvents() {
        return bus;
    }
}
