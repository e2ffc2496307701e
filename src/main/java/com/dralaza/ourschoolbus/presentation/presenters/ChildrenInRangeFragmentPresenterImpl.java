/*
 * Finds which children are near by scanning beacons through a bound service and shows the matching
 * students. init must run first, because it creates the beacon set and the connection that
 * startScanning binds with. startScanning asks for fine location permission and, if it is granted,
 * binds ScanBeaconService_. Once connected, the code subscribes to the binder's observable, and
 * the first batch of beacons is turned into a student query whose result goes to the view. After
 * that batch, stopScanning unsubscribes and unbinds, so every further scan needs a new
 * startScanning call.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.beacons.BeaconWrapper;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByUuidSqlSpecification;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IChildrenInRangeFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenInRangeFragment;
import com.dralaza.ourschoolbus.services.beacons.BeaconServiceBinder;
import com.dralaza.ourschoolbus.services.beacons.ScanBeaconService_;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

public class ChildrenInRangeFragmentPresenterImpl implements IChildrenInRangeFragmentPresenter {
    private static final int RETRY_COUNT_NUMBER = 3;
    private static final String TAG = "ChildrenInRangeFragmentPresenterImpl";
    BeaconServiceBinder binder;
    Subscription subscription;
    /**
     * Holds the beacons of the batch being handled; it is emptied after each batch.
     */
    Set<BeaconWrapper> beaconsSet;
    private IChildrenInRangeFragment view;
    private ServiceConnection serviceConnection;
    /**
     * True only while bindService has reported success. It lets stopScanning run from any path,
     * even when nothing is bound, without calling unbindService twice.
     */
    private boolean isBound = false;

    @Override
    public void init(IChildrenInRangeFragment view) {
        this.view = view;
        beaconsSet = new HashSet<>();
        // Created once per init and reused for both binding and unbinding, because unbindService
        // must receive the same connection instance.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires the service to return a BeaconServiceBinder from onBind.
                binder = (BeaconServiceBinder) service;
                subscription = binder
                        .getObservable()
                        .subscribe(beaconWrappers -> {
                            beaconsSet.addAll(beaconWrappers);
                            Log.wtf(TAG, "Student in range: ---> " + beaconsSet.size());
                            getStudentByUuid(beaconsSet);
                            // Cleared so that beacons from this batch do not carry into a later
                            // emission.
                            beaconsSet.clear();
                            view.hideProgress();
                            // A single batch ends the scan, so the subscription is dropped and the
                            // service is unbound.
                            stopScanning();
                        }, throwable -> {
                            throwable.printStackTrace();
                        });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
    }

    @Override
    public void startScanning() {
        // The progress indicator stays visible until permission is denied or a beacon batch
        // arrives.
        view.showProgress();
        RxPermissions.getInstance(view.getContext())
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(isGranted -> {
                            if (isGranted) {
                                // isBound keeps bindService's return value. The binding uses the
                                // application context, and stopScanning unbinds through that same
                                // context.
                                isBound = view.getActivity().getApplicationContext().bindService(new Intent(view.getActivity().getApplicationContext(),
                                        ScanBeaconService_.class), serviceConnection, Context.BIND_AUTO_CREATE);
                            } else {
                                view.hideProgress();
                                view.showRefreshButton();
                                // Nothing is bound on this path, so stopScanning at most drops a
                                // subscription left from an earlier scan.
                                stopScanning();
                                // FLAG_ACTIVITY_NEW_TASK allows the dialog activity to start from
                                // a context that may not be an activity.
                                PermissionsDialogActivity_.intent(view.getContext())
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .extra("message", view.getContext().getString(R.string.permission_text))
                                        .start();
                            }
                        }
                );
    }

    @Override
    public void stopScanning() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        if (isBound) {
            view.getActivity().getApplicationContext().unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    public void onItemClick(ChildModel studentModel) {
        view.getActivityPresenter().parentsOfStudent(studentModel);
    }

    /**
     * Reduces the beacons to their distinct major values and looks up the students with those
     * keys. For example, majors 5, 5 and 7 give {5, 7}, so a single query covers both students.
     */
    final void getStudentByUuid(Set<BeaconWrapper> beaconsSet) {
        Set<Integer> uuid = new HashSet<>();
        for (BeaconWrapper beaconWrapper : beaconsSet) {
            uuid.add(beaconWrapper.major);
        }
        view.hideProgress();
        // The repository query runs on whatever thread delivered the beacon batch.
        // No beacon matches no student (an empty specification would select them all).
        List<ChildModel> child = uuid.isEmpty() ? new ArrayList<>() : new StudentRepository().query(new StudentByUuidSqlSpecification(uuid));
        // A non-empty result fills the list; otherwise the view shows its empty state.
        if (!child.isEmpty())
            view.setStudentsInRange(child);
        else
            view.setEmptyStudentResult();

        child.clear();
        uuid.clear();
    }
}
