/*
 * Coordinates the main map screen for the parent and driver roles. init builds the map fragment
 * for the stored role, registers one handler per event id, then subscribes to RxBus so later
 * events reach dialogs, system notifications or navigation. Location services and the beacon
 * scanner start only after the sync-complete event. Dialog fields, the arrival-event set and the
 * delayed connection check are shared across callbacks, and each callback checks whether the app
 * is in the foreground to pick between an in-app dialog and a system notification. destroy must be
 * called to release the bus subscription and the pending connection check.
 */
package com.dralaza.ourschoolbus.presentation.presenters;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.SharedPreferencesManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.RouteByIdSpecification;
import com.dralaza.ourschoolbus.domain.interactor.routes.ChangeRouteStatusUseCase;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.presentation.navigator.NavigatorManager;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.activities.AddChildActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.IDrawerListener;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IMainMapActivity;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.BusArriveEvent;
import com.dralaza.ourschoolbus.rxbus.events.ConnectionChangedEvent;
import com.dralaza.ourschoolbus.rxbus.events.EventListener;
import com.dralaza.ourschoolbus.rxbus.events.OfflineModeEvent;
import com.dralaza.ourschoolbus.rxbus.events.StudentApprovedEvent;
import com.dralaza.ourschoolbus.services.beacons.ScanBeaconService_;
import com.dralaza.ourschoolbus.services.location.MainLocationService_;
import com.dralaza.ourschoolbus.services.sync.SyncDataService;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.nlopez.smartlocation.SmartLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainMapActivityPresenterImpl implements IMainMapActivityPresenter {

    private static final String TAG = MainMapActivityPresenterImpl.class.getSimpleName();

    /**
     * Every dialog builder, string lookup and system-service call goes through this view's
     * context, so init must run before any other method.
     */
    private IMainMapActivity view;
    private Fragment mapFragment;
    /**
     * Each dialog is kept in a field so a handler can skip building a new one while the previous
     * one is still on screen. This stops repeated events from stacking identical dialogs.
     */
    private Dialog dialogGps;
    private Dialog dialogNewVersion;
    private Dialog dialogLostConnection;
    private Dialog dialogStudentsNotLinked;
    private Dialog dialogBusArrived;
    private Dialog dialogStudentApproved;
    private Dialog dialogOfflineMode;
    private Dialog dialogBusArrivedAtSchool;
    /**
     * The driver and parent notifications use different request codes. With FLAG_UPDATE_CURRENT,
     * the extras of one pending intent therefore never overwrite the other's.
     */
    private static int PARENT_NOTIFICATION_REQUEST_CODE = 6001;
    private static int DRIVER_NOTIFICATION_REQUEST_CODE = 6002;
    private Subscription rxBusSubscription;
    private DataManager dataManager;

    /**
     * Maps the integer event id each BaseEvent carries to the action run on the main thread. It is
     * filled in init before the bus subscription starts.
     */
    private HashMap<Integer, EventListener> eventListener;
    /**
     * Collects child-arrival events while the arrival dialog is open so they can be listed
     * together. The dialog's OK button clears it.
     */
    private Set<BusArriveEvent> arriveEventsList;
    /**
     * Gets drawer open and closed state from drawerState. Most navigation choices reset it to
     * null, so a replaced fragment stops getting callbacks.
     */
    IDrawerListener iDrawerListener;

    /**
     * Created lazily by the first connectionChanged call, together with runnable. destroy removes
     * any pending run.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void init(IMainMapActivity view) {
        this.view = view;
        Log.e(TAG, "init presenter: ?????" + view);
        // dataManager must exist before the token upload and the role check below, because both
        // read from it.
        dataManager = new DataManager(view.getContext());

        // Sends the stored push token with the auth token. The reply is only logged.
        sentGCMTokenToServer();

        SyncDataService.loadAll(view.getContext());

        // Created before the subscription starts so a bus-arrival event arriving early does not
        // find a null set.
        arriveEventsList = new HashSet<>();

        // Any role other than "parent", including a missing one, gets the driver map fragment.
        if("parent".equals(dataManager.getUserRole())) {
            mapFragment = new NavigatorManager().parentMapScreenFragment(this);
        } else {
            mapFragment = new NavigatorManager().driverMapScreenFragment(this);
        }

        view.displayDefaultItem(mapFragment, R.id.nav_map);
        loadUserData();

        eventListener = new HashMap<>();
        // Handlers are registered for ids 10, 11, 5, 2, 12, 21, 24, 28 and 8. Ids posted from this
        // class, such as 16, 25 and 27, have no handler here.
        eventListener.put(10, (BaseEvent baseEvent) -> loadUserData());
        eventListener.put(11, (BaseEvent baseEvent) -> busArrived(baseEvent));
        eventListener.put(5, (BaseEvent baseEvent) -> view.showProgress());
        eventListener.put(2, (BaseEvent baseEvent) -> syncComplete());
        eventListener.put(12, (BaseEvent baseEvent) -> connectionChanged(baseEvent));
        eventListener.put(21, (BaseEvent baseEvent) -> studentsNotLinked());
        eventListener.put(24, (BaseEvent baseEvent) -> gpsEnableDialog());
        eventListener.put(28, (BaseEvent baseEvent) -> studentApproved(baseEvent));
        // Starting the login screen with NEW_TASK and CLEAR_TASK drops the existing back stack,
        // and the current activity is then finished as well.
        eventListener.put(8, (BaseEvent baseEvent) -> {LoginActivity_.intent(view.getContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            view.finish();});

        // Must follow the map setup, because the subscription hands each event to
        // EventListener.dispatch together with this map.
        subscribeOnRxEvent();

        checkVersion();

    }

    private void syncComplete() {

        // Runs when the sync-complete event (id 2) arrives, ending the progress shown for id 5.
        view.hideProgress();

        // The services are started from the application context rather than the activity.
        MainLocationService_.intent(view.getActivity()
                .getApplicationContext()).start();
        ScanBeaconService_.intent(view.getActivity()
                .getApplicationContext()).start();

        // Only drivers are reminded to start their route. Parents only get the services started.
        if("driver".equals(dataManager.getUserRole())) {
            checkRouteStatus();
        }
    }

    private void studentsNotLinked() {

        // A new dialog is built only when none exists or the last one was dismissed, so repeated
        // id 21 events show one dialog.
        if (dialogStudentsNotLinked == null || !dialogStudentsNotLinked.isShowing()) {
            dialogStudentsNotLinked = getStudentsNotLinkedDialog();
            dialogStudentsNotLinked.show();
        }
    }

    private void newVersion() {
        if (dialogNewVersion == null || !dialogNewVersion.isShowing()) {
            dialogNewVersion = getNewVersionDialog();
            dialogNewVersion.show();
        }
    }

    private Dialog getStudentsNotLinkedDialog() {

        // Not cancelable, so it closes only through OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(view.getContext().getString(R.string.student_not_linked_to_parent))
                .setPositiveButton(R.string.ok_text, (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                })
                .setCancelable(false);

        return builder.create();
    }

    private Dialog getNewVersionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // OK hands off to goToStore and No only dismisses. Neither choice is saved, so a later
        // checkVersion can show the dialog again.
        builder.setMessage(view.getContext().getString(R.string.new_version_text))
                .setPositiveButton(R.string.ok_text, (dialogInterface, i) -> goToStore())
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false);

        return builder.create();
    }

    @Override
    public void destroy() {

        // The event bus subscription and a pending connection check are released here. Version,
        // token and logout requests are not tied to them.
        if (rxBusSubscription != null) {
            rxBusSubscription.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        Log.e(TAG, "destroy presenter: ?????");

    }

    private void checkRouteStatus()  {
        // The route id comes from the driver's saved selection and is looked up in the local route
        // repository, not over the network.
        int driverRouteId = dataManager.getDriverSelectedRoute();
        RouteModel routeModel = null;
        RouteRepository routeRepository = new RouteRepository();
        RouteEntity routeEntity = routeRepository.querySingle(new RouteByIdSpecification(driverRouteId));
        // A missing entity or a non-positive route id leaves routeModel null, so no reminder is
        // shown.
        if (routeEntity != null && routeEntity.getRouteId() > 0) {
            // The stored route JSON is parsed and mapped together with the stored status.
            // isRouteStarted is then read from the mapped model.
            APIGoogleRouteModel google = routeEntity.routeModelFromJson();
            routeModel = new RouteModelMapper().routeFromApiModel(routeEntity.getRouteId(), google, routeEntity.getStatus());
        }
        // Shows the start-button reminder with an empty title only for a resolved route that has
        // not started yet.
        if(routeModel != null && !routeModel.isRouteStarted()) {
            view.showInfoDialog("", view.getContext().getString(R.string.press_start_button_for_driver_text), false);
        }
    }

    final void connectionChanged(BaseEvent<ConnectionChangedEvent> baseEvent) {
        // The handler and runnable are built once and reused. This lets removeCallbacks below find
        // the same runnable each time.
        if (handler == null) {
            handler = new Handler();
            runnable = () -> {
                // Connectivity is checked again when the delayed run fires, so a connection that
                // came back within the delay shows nothing.
                if (!NetworkUtils.isOnline(view.getContext())) {
                    if(!isAppIsInBackground(view.getContext())) {
                        showDialog();
                    } else {
                        // In the background a notification with both flags false is sent. It uses
                        // the parent request code and carries no arrival extras.
                        sendNotification(view.getContext(),
                                view.getContext().getString(R.string.check_internet_connections)
                                , false, false);
                    }
                }
            };
        }

        Log.e(TAG, "connectionChanged: ");

        // On each disconnect event the pending check is cancelled and posted again, so the dialog
        // appears only after 1000 * 10 = 10000 ms with no newer disconnect event. A reconnect does
        // not cancel the pending run, which relies on the recheck above.
        if (!baseEvent.getData().isConnect()) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000 * 10);
        }
        else {
            // A reconnect posts id 16 with OfflineModeEvent(false). gpsIsEnabled(true) posts the
            // same id with true.
            RxBus.instanceOf().post(new BaseEvent<>(16, new OfflineModeEvent(false)));
        }
    }

    final void studentApproved(BaseEvent baseEvent) {
        // Approvals are shown only in the foreground and only while no approval dialog is open.
        // Background or duplicate events are dropped.
        if (!isAppIsInBackground(view.getContext())
                && (dialogStudentApproved == null || !dialogStudentApproved.isShowing())) {
            // The event payload is cast to StudentApprovedEvent. Its name fills the message, and
            // its code and name are passed on to the add-child screen.
            StudentApprovedEvent studentApprovedEvent = (StudentApprovedEvent) baseEvent.getData();
            dialogStudentApproved = getStudentApprovedDialog(view.getContext().getString(R.string.new_student_assigned),
                    view.getContext().getString(R.string.new_student_assigned_message, studentApprovedEvent.getStudentName()),
                    studentApprovedEvent.getStudentCode(), studentApprovedEvent.getStudentName());
            dialogStudentApproved.show();
        }
    }

    final void busArrived(BaseEvent<BusArriveEvent> event) {

        BusArriveEvent busArriveEvent = event.getData();
        // Child-proximity events are handled only when the notify setting equals 1. Any other
        // value ignores them.
        if(busArriveEvent.getArriveObject() == BusArriveEvent.ArriveObject.ArriveObjectChild) {
            if (dataManager.getNotifySettings() == 1) {
                // In the foreground, arrivals are merged into one dialog. In the background, each
                // one sends a parent-flagged notification with a single child's name and distance.
                if (!isAppIsInBackground(view.getContext())) {
                    showBusArriveToChildHomeDialog(view.getContext().getString(R.string.bus_in_range), busArriveEvent);
                } else {
                    sendNotification(view.getContext(),
                            view.getContext().getString(R.string.bus_is_on_the_text, busArriveEvent.getChild().getName())
                                    + view.getContext().getString(R.string.meters_distance_from_your_home,
                                    String.valueOf(busArriveEvent.getDistance())), false, true);
                }
            }
        } else if(busArriveEvent.getArriveObject() == BusArriveEvent.ArriveObject.ArriveObjectRouteFinish) {
            // Route-finish events take one of four paths: driver or parent, each in the foreground
            // or the background.
            if (!isAppIsInBackground(view.getContext())) {
                if("driver".equals(dataManager.getUserRole())) {
                    // Drivers in the foreground get a confirm dialog that can finish the route
                    // given by the event's route id.
                    showBusArriveToSchoolDialog(view.getContext().getString(R.string.driver_confirm_bus_arrival_text), busArriveEvent.getRouteId());
                } else {
                    String arriveText = view.getContext().getString(R.string.bus_arrived_at_school_text);
                    String busName = busArriveEvent.getBusName();
                    String schoolName = busArriveEvent.getSchoolName();
                    // The bus-name string with the school name appended replaces the generic text
                    // only when a non-empty bus name is present.
                    if(busName != null && !busName.isEmpty()) {
                        arriveText = view.getContext().getString(R.string.bus_with_name_arrived_at_school_text, busName) + schoolName;
                    }
                    showBusArriveToSchoolParentDialog(arriveText);
                }
            } else {
                if("driver".equals(dataManager.getUserRole())) {
                    // The background driver notification sets the driver flag, so tapping it opens
                    // the map and handleNotificationBundle shows the confirm dialog again.
                    sendNotification(view.getContext(), view.getContext().getString(R.string.driver_confirm_bus_arrival_text), true, false);
                } else {
                    String arriveText = view.getContext().getString(R.string.bus_arrived_at_school_text);
                    String busName = busArriveEvent.getBusName();
                    String schoolName = busArriveEvent.getSchoolName();
                    if(busName != null && !busName.isEmpty()) {
                        arriveText = view.getContext().getString(R.string.bus_with_name_arrived_at_school_text, busName) + schoolName;
                    }
                    sendNotification(view.getContext(), arriveText, true, false);
                }
            }
        }
    }

    private void subscribeOnRxEvent() {

        // Events are received on a new thread and handled on the main thread, so the handlers can
        // touch views and dialogs.
        rxBusSubscription = RxBus
                .instanceOf()
                .getEvents()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> EventListener.dispatch(eventListener, event),
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    private void checkGPSEnable() {

        // Unlike checkLocationPermissions, this does not request a permission, and it calls
        // view.startGpsMode directly instead of first showing the GPS dialog.
        if (!SmartLocation.with(view.getContext()).location().state().locationServicesEnabled()) {
            view.startGpsMode();
        } else {
            gpsIsEnabled(true);
        }

    }

    private void checkLocationPermissions() {

        // Requests fine location through RxPermissions. The result is handled in the callback
        // below.
        RxPermissions.getInstance(view.getContext())
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(isGranted -> {
                    // If the permission is granted and location services are on, the flow ends in
                    // gpsIsEnabled(true). If they are off, the GPS dialog leads to
                    // view.startGpsMode.
                    if (isGranted) {
                        if (!SmartLocation.with(view.getContext()).location().state().locationServicesEnabled()) {
                            if (dialogGps == null || !dialogGps.isShowing()) {
                                dialogGps = getDialogGpsEnable();
                                dialogGps.show();
                            }
                        } else {
                            gpsIsEnabled(true);
                        }
                    } else {
                        // A refusal opens a separate permission explanation screen. NEW_TASK is
                        // set because the start may use a non-activity context.
                        PermissionsDialogActivity_.intent(view.getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .extra("message", view.getContext().getString(R.string.permission_text))
                                .start();
                    }
                });
    }

    private void showDialog() {
        if (dialogLostConnection == null || !dialogLostConnection.isShowing()) {
            dialogLostConnection = getConnectionLostDialog();
            dialogLostConnection.show();
        }
    }

    @Override
    public void gpsEnableDialog() {

        // Reads the single stored bus. The GPS prompt applies only when its tracker mode is 1.
        BusModel busModel = new BusRepository().querySingle(null);
        if(busModel != null && busModel.getBusTrackerMode() == 1) {
            if (!SmartLocation.with(view.getContext()).location().state().locationServicesEnabled()) {
                if (dialogGps == null || !dialogGps.isShowing()) {
                    dialogGps = getDialogGpsEnable();
                    dialogGps.show();
                }
            }
        }
    }

    /**
     * Not cancelable. OK is the only way out, and it runs view.startGpsMode.
     */
    private Dialog getDialogGpsEnable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getString(R.string.attention_text))
                .setMessage(R.string.please_enable_gps)
                .setPositiveButton(view.getContext().getString(R.string.ok_text), (dialog, which) -> view.startGpsMode())
                .setCancelable(false);
        return builder.create();
    }

    private Dialog getOfflineModeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getString(R.string.attention_text))
                .setMessage(R.string.offline_mode_for_driver_text)
                .setPositiveButton(view.getContext().getString(R.string.yes), (dialog, which) -> checkGPSEnable())
                .setNegativeButton(view.getContext().getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .setCancelable(false);

        return builder.create();
    }

    private Dialog getConnectionLostDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getString(R.string.connection_lost_text))
                .setMessage(R.string.check_internet_connections)
                .setPositiveButton(view.getContext().getString(R.string.yes), (dialog, which) -> {
                    // For drivers, Yes continues into the location permission and GPS check, which
                    // can end in the offline-mode event. Parents only dismiss.
                    if("driver".equals(dataManager.getUserRole())) {
                        checkLocationPermissions();
                    }
                    dialog.dismiss();
                })
                .setCancelable(false);

        return builder.create();
    }

    private Dialog getBusArrivedDialog(String title, String description) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(view.getContext().getString(R.string.ok_text), (dialogInterface, i) -> {
                    // Clearing the set on OK means the next arrival starts a fresh dialog listing
                    // only itself.
                    dialogInterface.dismiss();
                    arriveEventsList.clear();
                })
                .setCancelable(false);

        return builder.create();
    }

    private Dialog getStudentApprovedDialog(String title, String description, final String studentCode, final String studentName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(view.getContext().getString(R.string.yes), (dialogInterface, i) -> {
                    // The approved student's code and name are passed to the add-child screen as
                    // extras.
                    AddChildActivity_.intent(view.getContext())
                            .studentCode(studentCode).studentName(studentName)
                            .start();
                    dialogInterface.dismiss();
                })
                .setNegativeButton(view.getContext().getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false);

        return builder.create();

    }

    @Override
    public void checkPermissions() {

        Intent intent = new Intent();
        String packageName = view.getContext().getPackageName();
        PowerManager pm = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
        // The battery-optimization request only runs on API 23 and later. Older versions do
        // nothing here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RxPermissions.getInstance(view.getContext())
                    .request(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            try {
                                // The intent gets the system battery-optimization request action
                                // only when this package is not yet exempt. Otherwise it keeps no
                                // action.
                                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + packageName));
                                }
                                // A missing handler for the intent raises
                                // ActivityNotFoundException, which is caught and only printed.
                                view.getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    @Override
    public void setDrawerListener(IDrawerListener drawerListener) {
        iDrawerListener = drawerListener;
    }

    @Override
    public void drawerState(boolean state) {
        // No callback is made while no listener is registered, for example after a navigation
        // choice reset it.
        if (iDrawerListener != null) {
            iDrawerListener.getDrawerState(state);
        }
    }

    /**
     * Initializes an intent to update the app in google play
     */
    @Override
    public void goToStore() {

        final String appPackageName = view.getContext().getPackageName();
        try {
            // The market: scheme opens the Play Store app. If no app handles it, the catch below
            // opens the Play Store web page for the same package.
            view.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            view.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void sendNotification(final Context context, String description, boolean driverNotification, boolean parentNotification) {

        // Tapping the notification reopens the map activity. SINGLE_TOP with CLEAR_TOP reuses an
        // existing instance, and NEW_TASK allows the start from a non-activity context.
        Intent activityIntent = MainMapActivity_.intent(view.getContext()).get();
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The driver flag takes precedence. If both flags are true, only DRIVER_ARRIVE_NOTIFY is
        // set.
        if(driverNotification) {
            activityIntent.putExtra("DRIVER_ARRIVE_NOTIFY", true);
        } else if(parentNotification) {
            activityIntent.putExtra("PARENT_ARRIVE_NOTIFY", true);
        }

        // The text is attached only for arrival notifications, because handleNotificationBundle
        // reads it only behind one of these flags.
        if(driverNotification || parentNotification) {
            activityIntent.putExtra("NOTIFY_TEXT", description);
        }

        // Example: driverNotification true uses request code 6002. Otherwise, including the
        // connection-lost case with both flags false, 6001 is used.
        PendingIntent contentIntent = PendingIntent.getActivity(context, driverNotification ?
                DRIVER_NOTIFICATION_REQUEST_CODE : PARENT_NOTIFICATION_REQUEST_CODE, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.school_bus_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.school_bus_logo));
        builder.setContentTitle(context.getString(R.string.bus_arriving_title));
        builder.setContentText(description);
        builder.setSubText(context.getString(R.string.bus_arriving_tap_to_view_map));
        builder.setSound(defaultSoundUri);
        // DEFAULT_ALL also turns on the default sound, vibration and lights alongside the explicit
        // sound.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call uses notification id 1, so a newer notification replaces the one still shown.
        notificationManager.notify(1, builder.build());
    }

    private boolean isAppIsInBackground(Context context) {
        // Starts as true and becomes false only when a match is found.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, the app counts as foreground when any process at foreground importance
        // lists this package.
        if(Build.VERSION.SDK_INT > 20){
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses){
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess: processInfo.pkgList){
                        if(activeProcess.equals(context.getPackageName())){
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        else{
            // On API 20 and below, only the top activity of the most recent task is checked
            // against this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())){
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    private void loadUserData() {
        // Reloaded on each id 10 event so the drawer profile stays current.
        UserModel userModel = new UserRepository().querySingle(null);
        view.setUserProfileInfo(userModel);
    }

    private void checkVersion() {
        // The installed version is fixed here and compared numerically with the server's version
        // string.
        final Double currentVersion = 6.0;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(view.getContext());
        API.getInstance().getLastAppVersion()
                .subscribe(versionResponse -> {
                            // Example: a server version of "6.1" parses to 6.1, which is greater
                            // than 6.0, so the update flag is cleared and the new-version dialog
                            // is shown. "6.0" hides the update menu item instead.
                            if (currentVersion < Double.valueOf(versionResponse.body().getVersion())) {
                                sharedPreferencesManager.setShowUpdatesNotification(false);
                                newVersion();
                            }
                            else {
                                view.hideItem(R.id.nav_update);
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    private void sentGCMTokenToServer() {

        // Nothing is sent when no push token is stored; the absence is only logged.
        if (dataManager.getGCMToken() != null) {
            API.getInstance().setGCMToken(dataManager.getAuthToken(), dataManager.getGCMToken())
                    .subscribe(o -> {
                                Response<ArrayList<String>> arrayListResponse = (Response<ArrayList<String>>) o;

                                // Only status 200 counts as success. Other codes log the error
                                // body, and reading it can throw IOException.
                                if (arrayListResponse.code() == 200) {
                                    Log.i(TAG, "sentGCMTokenToServer: Sent OK");

                                } else {
                                    try {
                                        Log.e(TAG, "sentGCMTokenToServer:" + arrayListResponse.errorBody().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            o -> {
                                ((Throwable) o).printStackTrace();
                            }
                    );
        } else
            Log.wtf(TAG, "sentGCMTokenToServer: GCMTokent -----> null");
    }

    @Override
    public void onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_map:
                // The map fragment is rebuilt for the role on each selection and kept in
                // mapFragment, which doneChangePassword later restores.
                if ("parent".equals(dataManager.getUserRole())) {
                    mapFragment = new NavigatorManager().parentMapScreenFragment(this);
                } else {
                    mapFragment = new NavigatorManager().driverMapScreenFragment(this);
                }
                Log.e(TAG, "onNavigationItemSelected presenter: ?????" + mapFragment);
                view.setFragment(mapFragment);
                view.setTitleActionBar(view.getContext().getString(R.string.title_activity_map));
                item.setChecked(true);
                // Resetting the listener detaches the replaced fragment from drawer callbacks.
                iDrawerListener = null;
                break;

            case R.id.nav_user_profile:
                view.setFragment(new NavigatorManager().userProfileFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.activity_title_profile));
                item.setChecked(true);
                iDrawerListener = null;
                break;

            case R.id.nav_change_password:
                view.setFragment(new NavigatorManager().changePasswordScreenFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.change_password_text));
                item.setChecked(true);
                iDrawerListener = null;
                break;

            case R.id.nav_children_in_range:
                view.setFragment(new NavigatorManager().childrenInRangeScreenFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.children_in_range_text));
                item.setChecked(true);
                iDrawerListener = null;
                break;

            case R.id.nav_select_bus:
                view.setFragment(new NavigatorManager().busSelectionScreenFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.select_bus_text));
                item.setChecked(true);
                iDrawerListener = null;
                break;

            // Logout does not mark the item as checked, since the session ends.
            case R.id.nav_logout:
                iDrawerListener = null;
                logout();
                break;

            // The update item opens the store without replacing the fragment on screen.
            case R.id.nav_update:
                goToStore();
                item.setChecked(true);
                iDrawerListener = null;
                break;

            // Unlike the other navigation branches, this one keeps the current drawer listener.
            case R.id.nav_settings:
                view.setFragment(new NavigatorManager().settingsScreenFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.settings_text));
                item.setChecked(true);
                break;

            case R.id.nav_children:
                view.setFragment(new NavigatorManager().childrenScreenFragment(this));
                view.setTitleActionBar(view.getContext().getString(R.string.children_text));
                item.setChecked(true);
                iDrawerListener = null;
                break;

        }
    }

    @Override
    public void logout() {
        // Ids 25 and 27 are posted to the bus before the server call starts.
        RxBus.instanceOf().post(new BaseEvent<BaseEvent>(25));

        RxBus.instanceOf().post(new BaseEvent<BaseEvent>(27));

        // A null reply calls nothing. Any non-null reply or an error ends with view.logout.
        API.getInstance().logout(dataManager.getAuthToken())
                .subscribe(apiLogoutModelResponse -> {
                            if (apiLogoutModelResponse != null) {
                                // Any reply ends the session in the view, since the local data is
                                // wiped below; other codes are logged first. A transport error
                                // also calls view.logout.
                                if (apiLogoutModelResponse.code() == 200) {
                                    view.logout();
                                } else {
                                    try {
                                        Log.e(TAG, "login error: ------> " + apiLogoutModelResponse.errorBody().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    view.logout();
                                }
                            }
                        },
                        throwable -> {
                            view.logout();
                        }
                );

        // The local token, preferences and repositories are cleared right after the request is
        // subscribed, not in its reply handler. The request therefore has to carry the token read
        // above.
        dataManager.clearAuthToken();

        dataManager.clearData();

        // Each repository is cleared by calling remove with a null specification.
        new StudentRepository().remove(null);
        new BusRepository().remove(null);
        new DriverRepository().remove(null);
        new BusLocationRepository().remove(null);
        new RouteRepository().remove(null);
        new SchoolsRepository().remove(null);
    }

    @Override
    public void enableEditMode(APIUserModel userModel) {
        new NavigatorManager().openProfileEditScreen(view.getContext(), userModel);
    }

    @Override
    public void doneEditMode() {
        view.setFragment(new NavigatorManager().userProfileFragment(this));
    }

    @Override
    public void doneChangePassword() {
        // Returns to the map fragment last built in init or by the map menu item, using a literal
        // title.
        view.setFragment(mapFragment);
        view.setTitleActionBar("Map");
    }

    @Override
    public void parentsOfStudent(ChildModel childModel) {
        new NavigatorManager().openContactParentScreen(view.getContext(), childModel);
    }

    @Override
    public void handleNotificationBundle(Bundle bundle) {

        // Drivers are checked only for the driver flag, and every other role only for the parent
        // flag, matching the extras written in sendNotification.
        if("driver"
                .equals(dataManager.getUserRole())) {
            boolean driverArriveNotify = bundle.getBoolean("DRIVER_ARRIVE_NOTIFY", false);
            if(driverArriveNotify) {
                String notifyText = bundle.getString("NOTIFY_TEXT");
                // The notification carries only text, so the route to finish is the driver's
                // currently selected route.
                showBusArriveToSchoolDialog(notifyText, dataManager.getDriverSelectedRoute());
            }
        } else {
            boolean parentArriveNotify = bundle.getBoolean("PARENT_ARRIVE_NOTIFY", false);
            if (parentArriveNotify) {
                String notifyText = bundle.getString("NOTIFY_TEXT");

                // A parent dialog is shown only when text is present and no arrival dialog is
                // open.
                if (notifyText != null && (dialogBusArrived == null || !dialogBusArrived.isShowing())) {
                    dialogBusArrived = getBusArrivedDialog(view.getContext().getString(R.string.bus_in_range), notifyText);
                    dialogBusArrived.show();
                }
            }
        }
    }

    private void showBusArriveToChildHomeDialog(String title, BusArriveEvent event) {
        // The event is added before the check below, so a rebuilt dialog lists it together with
        // the earlier ones.
        arriveEventsList.add(event);

        // When the arrival dialog is already open, it is replaced by one that lists every
        // collected event. Otherwise a dialog for this event alone is shown.
        if (dialogBusArrived != null && dialogBusArrived.isShowing()) {
            String name = "";
            String distance = "";
            // Names and distances come from the same pass over the set, so their positions match.
            // Example: children A at 120 and B at 80 give "A, B, " and "120, 80, ", each ending
            // with a separator.
            for (BusArriveEvent busArriveEvent : arriveEventsList) {
                name = name + busArriveEvent.getChild().getName() + ", ";
                distance = distance + busArriveEvent.getDistance() + ", ";
            }

            String description = view.getContext().getString(R.string.bus_is_on_the_text, name)
                    + view.getContext().getString(R.string.meters_distance_from_your_home, distance);

            // The old dialog is dismissed before its replacement is shown, so only one stays on
            // screen.
            dialogBusArrived.dismiss();
            dialogBusArrived = getBusArrivedDialog(title, description);
            dialogBusArrived.show();
        } else {
            dialogBusArrived = getBusArrivedDialog(title,
                    view.getContext().getString(R.string.bus_is_on_the_text, event.getChild().getName())
                            + view.getContext().getString(R.string.meters_distance_from_your_home, String.valueOf(event.getDistance())));
            dialogBusArrived.show();
        }

        // The default notification sound plays for every arrival, even when the dialog is only
        // rebuilt. Any failure is only printed.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(view.getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog is not stored in a field, so each call builds and shows a new one.
     */
    private void showBusArriveToSchoolDialog(String description, int routeId) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(description)
                .setPositiveButton(R.string.confirm_text, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    view.showProgress();
                    // Confirming asks the use case to finish the route with the auth token.
                    // Progress is hidden on completion or error, and emitted items are ignored.
                    new ChangeRouteStatusUseCase(dataManager.getAuthToken(), routeId,
                            ChangeRouteStatusUseCase.RouteAction.actionFinish).execute(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            view.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgress();
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
                })
                .setNeutralButton(R.string.cancel_text, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(false)
                .create().show();
    }

    private void showBusArriveToSchoolParentDialog(String description) {
        // If a school-arrival dialog is already open, the new text is not shown, although the
        // sound below still plays.
        if (dialogBusArrivedAtSchool == null || !dialogBusArrivedAtSchool.isShowing()) {
            dialogBusArrivedAtSchool = getBusArriveToSchoolParentDialog(description);
            dialogBusArrivedAtSchool.show();
        }

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(view.getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog getBusArriveToSchoolParentDialog(String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                .setMessage(description)
                .setPositiveButton(R.string.ok_text, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(false);

        return builder.create();
    }

    @Override
    public void gpsIsEnabled(boolean isEnable) {

        Log.e(TAG, "gpsIsEnabled: " + isEnable);

        // An enabled GPS posts id 16 with OfflineModeEvent(true). A disabled one restarts the
        // permission and location check.
        if (isEnable) {
            RxBus.instanceOf().post(new BaseEvent<>(16, new OfflineModeEvent(true)));
        } else {
            checkLocationPermissions();
        }
    }

}
