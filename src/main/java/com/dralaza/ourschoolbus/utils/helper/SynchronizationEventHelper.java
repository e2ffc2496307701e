/*
 * Static reactions to sync and session events. Each one clears affected local repositories,
 * reloads data through SyncDataService or SyncProfile, or posts numbered BaseEvents on the RxBus
 * instance, and several do more than one of these. Where data is reloaded, the repository removals
 * come first. logout wipes the most, clearing six repositories and the DataManager data before it
 * posts its events.
 */
package com.dralaza.ourschoolbus.utils.helper;

import android.content.Context;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.BusByidSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationForBusSpecification;
import com.dralaza.ourschoolbus.domain.interactor.sync.SyncProfile;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.services.sync.SyncDataService;

public class SynchronizationEventHelper {

    /**
     * Starts a SyncProfile run for the given context, with no local data removed first.
     */
    public static void profileUpdate(Context context){
        SyncProfile syncProfile = new SyncProfile(context);
        syncProfile.start();
    }

    public static void routeUpdate(Context context){
        SyncDataService.loadRoutes(context);
    }

    /**
     * Calls remove with a null specification on the student, bus, bus location and school
     * repositories, then calls loadAll.
     */
    public static void busUpdate(Context context){
        StudentRepository studentRepository = new StudentRepository();
        studentRepository.remove(null);
        BusRepository busRepository = new BusRepository();
        busRepository.remove(null);
        BusLocationRepository busLocationRepository = new BusLocationRepository();
        busLocationRepository.remove(null);
        SchoolsRepository schoolsRepository = new SchoolsRepository();
        schoolsRepository.remove(null);

        SyncDataService.loadAll(context);
    }

    /**
     * The bus row goes first, then its locations, then routes reload, and event 6 carries the id
     * last.
     */
    public static void busDelete(Context context, int busId) {

        //  1. Bus- delete bus by id
        BusRepository busRepository = new BusRepository();
        busRepository.remove(new BusByidSqlSpecification(busId));

        // 2. BusLocation- delete location of the bus
        BusLocationRepository busLocationRepository = new BusLocationRepository();
        busLocationRepository.remove(new LocationForBusSpecification(busId));

        // 3. Routes - endPoint(SyncService)
        SyncDataService.loadRoutes(context);

        // Posted only after the removals and the route reload have been requested.
        RxBus.instanceOf().post(new BaseEvent<>(6, busId));
    }

    /**
     * Clears six repositories and the DataManager data, then posts events 7, 8, 25 and 27 in that
     * order. Event 7 is also the one closeSocketConnection posts.
     */
    public static void logout(Context context) {
        StudentRepository studentRepository = new StudentRepository();
        studentRepository.remove(null);
        new BusRepository().remove(null);
        new BusLocationRepository().remove(null);
        new UserRepository().remove(null);
        new SchoolsRepository().remove(null);
        new DriverRepository().remove(null);

        DataManager dataManager = new DataManager(context);

        dataManager.clearData();

        RxBus.instanceOf().post(new BaseEvent<>(7));

        RxBus.instanceOf().post(new BaseEvent<>(8));

        RxBus.instanceOf().post(new BaseEvent<>(25));

        RxBus.instanceOf().post(new BaseEvent<>(27));
    }

    public static void closeSocketConnection(){
        // Posts the same event 7 that logout sends, without touching any stored data.
        RxBus.instanceOf().post(new BaseEvent<>(7));
    }

    public static void reconnectToSocket(){
        // Posts event 9 and touches no stored data.
        RxBus.instanceOf().post(new BaseEvent<>(9));
    }

    /**
     * Same remove-then-load order as busUpdate, limited to students.
     */
    public static void studentUpdate(Context context) {
        new StudentRepository().remove(null);
        SyncDataService.loadStudents(context);
    }

    public static void studentRejected(Context context) {
        // Posts event 30 and touches no local data.
        RxBus.instanceOf().post(new BaseEvent<>(30));
    }
}
