/*
 * Emits each beacon list passed to setBeaconsList on a publish subject, which getObservable
 * exposes to bound clients.
 */
package com.dralaza.ourschoolbus.services.beacons;

import android.os.Binder;

import com.dralaza.ourschoolbus.beacons.BeaconWrapper;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BeaconServiceBinder extends Binder {

  private PublishSubject<List<BeaconWrapper>> subject;

  public BeaconServiceBinder() {
    subject = PublishSubject.create();
  }

  public void setBeaconsList(List<BeaconWrapper> beaconsList) {
    // A publish subject replays nothing, so subscribers see only lists sent after they subscribe.
    subject.onNext(beaconsList);
  }

  public Observable<List<BeaconWrapper>> getObservable() {
    return subject;
  }
}
