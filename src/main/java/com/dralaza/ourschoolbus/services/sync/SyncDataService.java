/*
 * Runs as an Android started service that refreshes locally held school bus data on request, with
 * each request carried as an integer action in the intent extras. The static load helpers build
 * that intent and start the service, and onStartCommand reads the action and dispatches to one
 * sync component or to a full sync that depends on the user's role. A single sync stops and
 * restarts one component. A full sync merges several components' observables into one subscription
 * held in syncAllSubscription, sets the stored synchronized flag and posts events on RxBus.
 * Components are created in onCreate, so they exist before any command arrives; onDestroy stops
 * them and cancels the merged subscription.
 */
package com.dralaza.ourschoolbus.services.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.util.Pair;
import android.util.Log;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncDriverSelectedRoute;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncParentBuses;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncProfile;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncSchool;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncSettings;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncStudents;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APISchoolModel;
import com.dralaza.ourschoolbus.models.ApiParentSettingsModel;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncDataService extends Service {

    private static final String TAG = SyncDataService.class.getSimpleName();

    /**
     * Intent extra key for the action code. A missing key reads as 0, which matches none of the
     * ACTION constants and so starts no sync.
     */
    public static final String KEY_ACTION = "key_action";
    public static final int ACTION_SYNC_ALL = 1000;
    public static final int ACTION_SYNC_STUDENTS = 1001;
    public static final int ACTION_SYNC_PROFILE = 1002;
    public static final int ACTION_SYNC_ROUTES = 1003;
    public static final int ACTION_SYNC_SCHOOL = 1004;

    /**
     * One sync component per data area, built in onCreate and reused by every later command for
     * the life of this service instance.
     */
    private SyncStudents syncStudents;
    private SyncProfile syncProfile;
    private SyncSettings syncSettings;
    private SyncSchool syncSchool;
    private SyncParentBuses syncParentBuses;
    private SyncDriverSelectedRoute syncDriverSelectedRoute;
    /**
     * Holds the merged full-sync subscription so that a new full sync or onDestroy can cancel one
     * still running; it is null until the first full sync.
     */
    private Subscription syncAllSubscription;

    /**
     * Each load helper starts the service with its own action code. Repeated calls deliver further
     * commands to the same running instance instead of creating a new one.
     */
    public static void loadAll(Context context){
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_ACTION, ACTION_SYNC_ALL);
        context.startService(intent);
    }
    public static void loadRoutes(Context context){
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_ACTION, ACTION_SYNC_ROUTES);
        context.startService(intent);
    }
    public static void loadSchool(Context context){
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_ACTION, ACTION_SYNC_SCHOOL);
        context.startService(intent);
    }

    public static void loadStudents(Context context){
        Log.i("TAG", "Start sync students");
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_ACTION, ACTION_SYNC_STUDENTS);
        context.startService(intent);
    }
    public static void loadProfile(Context context){
        Log.i("TAG", "Start sync profile");
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_ACTION, ACTION_SYNC_PROFILE);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncStudents = new SyncStudents(this);
        syncProfile = new SyncProfile(this);
        syncSettings = new SyncSettings(this);
        syncSchool = new SyncSchool(this);
        syncParentBuses = new SyncParentBuses(this);
        syncDriverSelectedRoute = new SyncDriverSelectedRoute(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through startService commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without extras are ignored, as is the null intent a restarted service may
        // receive.
        if (intent != null && intent.getExtras() != null) {
            int action = intent.getIntExtra(KEY_ACTION, 0);
            switch (action) {
                case ACTION_SYNC_ALL:
                    // The literal is the receiver of equals, so a null role takes the driver path
                    // instead of throwing.
                    if ("parent".equals(new DataManager(this).getUserRole())){
                        startSyncAllForParent();
                    } else {
                        startSyncAllForDriver();
                    }
                    break;
                case ACTION_SYNC_STUDENTS:
                    startSyncStudents();
                    break;
                case ACTION_SYNC_PROFILE:
                    startSyncProfile();
                    break;
                case ACTION_SYNC_ROUTES:
                    startSyncRoutes();
                    break;
                case ACTION_SYNC_SCHOOL:
                    startSyncSchool();
                    break;
            }
        }
        // The base Service's return value decides restart behaviour; no action changes it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSyncRoutes() {
        // Routes mean parent buses for the parent role and the driver's selected route for any
        // other role, decided by the same test as the full sync.
        if ("parent".equals(new DataManager(this).getUserRole())){
            // Stop followed by start is the restart order this service uses for every component.
            syncParentBuses.stop();
            syncParentBuses.start();
        } else {
            syncDriverSelectedRoute.stop();
            syncDriverSelectedRoute.start();
        }
    }

    private void startSyncSchool() {
        syncSchool.stop();
        syncSchool.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling syncAllSubscription keeps the merged callbacks from writing to DataManager or
        // posting on RxBus after the service is gone.
        syncDriverSelectedRoute.stop();
        syncParentBuses.stop();
        syncStudents.stop();
        syncProfile.stop();
        syncSettings.stop();
        if (syncAllSubscription != null) syncAllSubscription.unsubscribe();
    }

    private void startSyncStudents() {
        syncStudents.stop();
        syncStudents.start();
    }

    private void startSyncProfile() {
        syncProfile.stop();
        syncProfile.start();
    }

    private void startSyncParentBuses() {
        syncParentBuses.stop();
        syncParentBuses.start();
    }

    private void startSyncSettings() {
        syncSettings.stop();
        syncSettings.start();
    }

    private void startSyncDriverSelectedRoute(){
        syncDriverSelectedRoute.stop();
        syncDriverSelectedRoute.start();
    }

    private void startSyncAllForDriver() {
        // The flag is cleared before anything runs, so any reader sees the data as not
        // synchronized until onCompleted sets it again.
        new DataManager(SyncDataService.this).setSynchronizedState(false);

        // Event 5 is posted before the merge starts, and event 2 follows when the merge ends,
        // whether it succeeded or failed.
        RxBus.instanceOf().post(new BaseEvent<>(5));

        Observable<Pair<BusModel, RouteEntity>> selectedRouteSyncObserver = syncDriverSelectedRoute.getObserverSync();
        Observable<UserModel> profileObservable = syncProfile.getObserverSync();
        Observable<List<ChildModel>> childrenSyncObserver = syncStudents.getObserverSync();
        Observable<List<APISchoolModel>> schoolsObservable = syncSchool.getObserverSync();
        // Cancelling any earlier full sync first keeps two merges from running at once; the newer
        // request wins.
        if (syncAllSubscription != null) syncAllSubscription.unsubscribe();
        // mergeDelayError lets every source run to its end even if one fails and signals onError
        // only afterwards, so onCompleted fires only when all four sources complete without error.
        // Work is subscribed on the io scheduler and delivered on the main thread, so the
        // callbacks below run on the UI thread.
        syncAllSubscription = Observable.mergeDelayError(selectedRouteSyncObserver, profileObservable, childrenSyncObserver, schoolsObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        DataManager dataManager = new DataManager(SyncDataService.this);
                        dataManager.setSynchronizedState(true);
                        RxBus.instanceOf().post(new BaseEvent<>(2));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Event 2 is posted as on success, but the flag is set false, so a partial
                        // sync does not count as synchronized.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        DataManager dataManager = new DataManager(SyncDataService.this);
                        dataManager.setSynchronizedState(false);
                        RxBus.instanceOf().post(new BaseEvent<>(2));
                    }

                    @Override
                    public void onNext(Object o) {
                        // Only the selected-route source emits a Pair, so this test picks its
                        // value out of the mixed stream; profile, student and school values are
                        // ignored here.
                        if (o instanceof Pair){
                            Pair<BusModel, RouteEntity> routePair = (Pair<BusModel, RouteEntity>) o;
                            BusModel busModel = routePair.first;
                            RouteEntity entity = routePair.second;
                            // Each half is saved on its own and only while online. For example, a
                            // Pair with a bus and a null route stores just the bus id, and an
                            // emission while offline leaves the stored selection unchanged.
                            if (busModel != null && NetworkUtils.isOnline(SyncDataService.this)){
                                DataManager dataManager = new DataManager(SyncDataService.this);
                                dataManager.setDriverSelectBus(busModel.getId());
                            }
                            if (entity != null && NetworkUtils.isOnline(SyncDataService.this)){
                                DataManager dataManager = new DataManager(SyncDataService.this);
                                dataManager.setDriverSelectedRoute(entity.getRouteId());
                            }
                        }
                    }
                });
    }

    private void startSyncAllForParent() {
        // Unlike the driver path, the stored flag is not cleared here; it changes only when the
        // merge ends.
        RxBus.instanceOf().post(new BaseEvent<>(5));

        Observable<List<ChildModel>> childrenSyncObserver = syncStudents.getObserverSync();
        Observable<List<SyncParentBuses.RouteBusInfo>> parentBusesSyncObserver = syncParentBuses.getObserverSync();
        Observable<UserModel> profileObservable = syncProfile.getObserverSync();
        Observable<ApiParentSettingsModel> settingsObservable = syncSettings.getObserverSync();
        Observable<List<APISchoolModel>> schoolsObservable = syncSchool.getObserverSync();
        if (syncAllSubscription != null) syncAllSubscription.unsubscribe();
        // The same delay-error rule applies, so success requires the children, buses, profile,
        // settings and schools sources all to complete.
        syncAllSubscription = Observable.mergeDelayError(childrenSyncObserver, parentBusesSyncObserver, profileObservable, settingsObservable, schoolsObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        DataManager dataManager = new DataManager(SyncDataService.this);
                        dataManager.setSynchronizedState(true);
                        RxBus.instanceOf().post(new BaseEvent<>(2));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        DataManager dataManager = new DataManager(SyncDataService.this);
                        dataManager.setSynchronizedState(false);
                        RxBus.instanceOf().post(new BaseEvent<>(2));
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

}
