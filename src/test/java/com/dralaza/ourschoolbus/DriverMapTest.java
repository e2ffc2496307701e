/*
 * Tests the driver's map screen end to end: sync and drawing, starting and finishing the route,
 * the phone sending fixes and seeing the bus come back, socket events, arrival, offline mode, GPS
 * prompts and the map controls. openMap logs in, keeps the activity in shell and returns the map,
 * and closeApp pauses, stops and destroys it after each test unless a test has already cleared
 * shell. fix waits until the driver's socket is online and then hands over a GPS fix whose time is
 * 5 s after the last one, and connection switches the network and idles the main looper past the
 * app's grace period. Tests change servers.state under its lock before login or read it
 * afterwards, and the bus marker is found by its tag.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.services.location.MainLocationService_;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's map: sync, the route's start and finish, the phone as tracker, the socket, arrival, offline, controls. */
public class DriverMapTest extends AppTest {
    /**
     * The server-side ids of the driver's user, the bus and the route used in every test.
     */
    private static final int DRIVER = 2, BUS = 1, ROUTE = 1;
    private static final LatLng SCHOOL = new LatLng(25.2285, 55.2867), LAYLA = new LatLng(25.2170, 55.2640),
            KHALID = new LatLng(25.2215, 55.2760);

    private MainMapActivity_ shell;
    /**
     * Starts at the wall clock and grows by 5000 ms with each fix, so fix times strictly increase
     * and the offline test can compare the stored time with it.
     */
    private long fixTime = System.currentTimeMillis();

    @After
    public void closeApp() {
        // A test that closed the app itself leaves shell null, and nothing is done twice.
        if (shell == null) return;
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The host's order of lifecycle calls on exit: pause, stop, destroy.
        host.callActivityOnPause(shell);
        host.callActivityOnStop(shell);
        host.callActivityOnDestroy(shell);
    }

    @Test
    public void syncDrawsAssignedRouteStopsAndSchoolThenRemindsToStart() {
        GoogleMap map = openMap();
        // Waits for both the drawn route and the reminder dialog that follows the sync.
        waitFor(() -> !map.getPolylines().isEmpty() && dialogOf(shell) != null);

        assertEquals("Press the start button when you begin the route.", text(dialogOf(shell).getWindow().getDecorView(), R.id.message_information_dialog));
        assertEquals("Bus 1", text(shell, R.id.driver_map_driver_info_bus_title));
        assertEquals("DXB-A-4521", text(shell, R.id.driver_map_driver_info_bus_number));
        assertEquals("Time remaining: 12 mins", text(shell, R.id.driver_map_driver_info_route_time));
        assertEquals("Distance remaining: 6.31 km", text(shell, R.id.driver_map_driver_info_route_length));
        // The route line begins at its first stop and ends at the school.
        assertEquals(new LatLng(25.2050, 55.2500), map.getPolylines().get(0).getPoints().get(0));
        assertEquals(SCHOOL, last(map.getPolylines().get(0)));
        // the school's pin, and the numbered stops: Yousef, Layla, Khalid, the school
        assertEquals(2, markersAt(map, SCHOOL));
        assertEquals(1, markersAt(map, new LatLng(25.2101, 55.2552)));
        assertEquals(1, markersAt(map, LAYLA));
        assertEquals(1, markersAt(map, KHALID));
        // With a route assigned and not started, only start is offered.
        assertTrue(menu().findItem(R.id.start_route).isVisible());
    }

    @Test
    public void driverWithoutRouteIsToldNoneIsAssigned() {
        // The shared server state is changed under its lock, before the app logs in and reads it.
        synchronized (servers.state) {
            servers.state.users.get(DRIVER).routeId = null;
        }
        GoogleMap map = openMap();
        // The dialog is looked up by the tag it is shown with.
        waitFor(() -> shell.getSupportFragmentManager().findFragmentByTag("info_dialog") != null);

        Dialog info = ((DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("info_dialog")).getDialog();
        assertEquals(shell.getString(R.string.no_bus_assigned_text), text(info.getWindow().getDecorView(), R.id.title_information_dialog));
        assertEquals(shell.getString(R.string.not_assigned_route_text), text(info.getWindow().getDecorView(), R.id.message_information_dialog));
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(View.GONE, shell.findViewById(R.id.route_info).getVisibility());
        // Without a route there is no start item to show, no line and no route panel.
        assertFalse(menu().findItem(R.id.start_route).isVisible());
    }

    @Test
    public void startAndFinishFromMenuSwitchTrackingOnAndOff() {
        openMap();
        waitFor(() -> menu().findItem(R.id.start_route) != null && menu().findItem(R.id.start_route).isVisible());

        assertTrue(menu().performIdentifierAction(R.id.start_route, 0));
        waitFor(() -> menu().findItem(R.id.finish_route).isVisible() && !locationListeners().isEmpty());
        assertEquals("start", servers.state.routes.get(ROUTE).status);
        // Just after the start and before any fix, the weak-GPS notice shows.
        assertEquals(View.VISIBLE, shell.findViewById(R.id.weak_gps_layout).getVisibility());

        assertTrue(menu().performIdentifierAction(R.id.finish_route, 0));
        // Finishing hides finish, shows start again and removes every location listener.
        waitFor(() -> menu().findItem(R.id.start_route).isVisible() && locationListeners().isEmpty());
        assertEquals("finish", servers.state.routes.get(ROUTE).status);
        assertEquals(View.INVISIBLE, shell.findViewById(R.id.weak_gps_layout).getVisibility());
    }

    @Test
    public void phoneFixGoesToTraccarAndComesBackAsTheBusOnTheRoute() {
        GoogleMap map = openMap();
        waitFor(() -> menu().findItem(R.id.start_route) != null && menu().findItem(R.id.start_route).isVisible());
        menu().performIdentifierAction(R.id.start_route, 0);
        waitFor(() -> !locationListeners().isEmpty());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.weak_gps_layout).getVisibility());

        fix(25.2130, 55.2552);
        // The marker appears only once the fix has gone out and come back through the socket.
        waitFor(() -> bus(map) != null);

        // The server received the fix for this bus with the given latitude.
        State.Position sent = servers.state.positions.get(0);
        assertEquals(BUS, sent.busId);
        assertEquals(25.2130, sent.lat, 1e-9);
        assertAt(new LatLng(25.2130, 55.2552), bus(map).getPosition());
        // the passed part is gone: the line of the current leg starts at the bus
        assertTrue(map.getPolylines().stream().anyMatch(l -> l.getPoints().get(0).equals(new LatLng(25.2130, 55.2552))));
        assertEquals("Time remaining: 9 mins", text(shell, R.id.driver_map_driver_info_route_time));
        // The remaining time and distance fall from 12 mins and 6.31 km to 9 mins and 4.92 km
        // after the first fix.
        assertEquals("Distance remaining: 4.92 km", text(shell, R.id.driver_map_driver_info_route_length));
        // A first fix clears the weak-GPS notice.
        assertEquals(View.INVISIBLE, shell.findViewById(R.id.weak_gps_layout).getVisibility());
    }

    @Test
    public void passingTheStopOfAChildNotOnTheDriversListKeepsTheStopsAhead() {
        synchronized (servers.state) {
            servers.state.students.get(1).status = "pending";   // Yousef's stop stays on the route
        }
        // Started on the server before login, so the app opens on a running route.
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(this::routeRunning);

        fix(25.2130, 55.2552);
        waitFor(() -> bus(map) != null);
        assertEquals(1, markersAt(map, LAYLA));
        assertEquals(1, markersAt(map, KHALID));
        // The stops still ahead keep their markers, and the distance matches the plain start test.
        assertEquals("Distance remaining: 4.92 km", text(shell, R.id.driver_map_driver_info_route_length));
    }

    @Test
    public void socketReplaysHistoryOnConnectAndBringsRouteStatus() {
        startOnServer(ROUTE);
        // A fix one minute old stored for the bus's device before the app connects; the socket's
        // history brings it to the map without any phone fix.
        servers.fix("bus1-phone", System.currentTimeMillis() - 60000, 25.2170, 55.2600, 0, 0, 0, false);
        GoogleMap map = openMap();

        waitFor(() -> bus(map) != null);
        assertAt(new LatLng(25.2170, 55.2600), bus(map).getPosition());
        assertTrue(menu().findItem(R.id.finish_route).isVisible());

        // the route is finished from elsewhere (the driver's other phone): only the socket tells
        synchronized (servers.state) {
            servers.state.routes.get(ROUTE).status = "finish";
            // Only the driver's socket receives the status change.
            servers.emit(Collections.singleton(DRIVER), "updateBus", servers.state.routeStatusJson(servers.state.routes.get(ROUTE)));
        }
        // The app returns to the stopped state: start offered, no bus marker and no location
        // listeners.
        waitFor(() -> menu().findItem(R.id.start_route).isVisible() && bus(map) == null && locationListeners().isEmpty());
    }

    @Test
    public void arrivalAtSchoolAsksToConfirmAndFinishesTheRoute() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(this::routeRunning);

        // One ten-thousandth of a degree of longitude from the school point, about 10 m at this
        // latitude.
        fix(25.2285, 55.2866);
        waitFor(() -> dialogOf(shell) instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) dialogOf(shell);
        assertEquals("You have arrived at school. Confirm to finish the route.", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());

        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the route on the server.
        waitFor(() -> "finish".equals(servers.state.routes.get(ROUTE).status));
        waitFor(() -> menu().findItem(R.id.start_route).isVisible() && bus(map) == null);
    }

    @Test
    public void lostConnectionOffersOfflineModeThatKeepsFixesOnThePhone() {
        startOnServer(ROUTE);
        // The fix stored before login, which the history on connecting brings into the app.
        servers.fix("bus1-phone", System.currentTimeMillis() - 60000, 25.2101, 55.2552, 0, 0, 0, false);
        GoogleMap map = openMap();
        // the app has taken the history it asked for on connecting (which replaces the stored fixes)
        waitFor(() -> routeRunning() && bus(map) != null);

        // Losing the network shows a dialog whose positive button chooses offline mode.
        connection(false);
        AlertDialog lost = (AlertDialog) dialogOf(shell);
        assertEquals(shell.getString(R.string.check_internet_connections), ((TextView) lost.findViewById(android.R.id.message)).getText().toString());
        lost.getButton(Dialog.BUTTON_POSITIVE).performClick();

        fix(25.2130, 55.2552);
        // Waits for the marker to move north past 25.212 to the offline fix.
        waitFor(() -> bus(map).getPosition().latitude > 25.212);
        assertAt(new LatLng(25.2130, 55.2552), bus(map).getPosition());
        // The server still holds a single position, the one stored before login, so the offline
        // fix was not sent.
        assertEquals(1, servers.state.positions.size());
        // The phone stored the offline fix with the time fix gave it.
        assertEquals(fixTime, new BusLocationRepository().query(null).get(0).getTimeInMSeconds());

        connection(true);   // back online: the fixes go to the tracker again
        fix(25.2160, 55.2552);
        // After reconnecting, a new fix reaches the server again.
        waitFor(() -> servers.state.positions.size() > 1);
    }

    @Test
    public void offlineModeAfterAFinishedRouteLeavesTheNextStartTracking() {
        startOnServer(ROUTE);
        openMap();
        // The socket must be online before the finish is sent.
        waitFor(() -> routeRunning() && servers.online(DRIVER));
        menu().performIdentifierAction(R.id.finish_route, 0);
        waitFor(() -> menu().findItem(R.id.start_route).isVisible() && locationListeners().isEmpty());

        connection(false);
        ((AlertDialog) dialogOf(shell)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Offline mode starts listening for fixes even with the route finished.
        waitFor(() -> !locationListeners().isEmpty());   // offline fixes
        connection(true);

        menu().performIdentifierAction(R.id.start_route, 0);
        waitFor(() -> "start".equals(servers.state.routes.get(ROUTE).status) && menu().findItem(R.id.finish_route).isVisible());
        fix(25.2130, 55.2552);
        // The next start sends fixes to the server, not only to the phone.
        waitFor(() -> !servers.state.positions.isEmpty());
    }

    @Test
    public void closingTheAppStopsTracking() {
        startOnServer(ROUTE);
        openMap();
        waitFor(() -> !locationListeners().isEmpty());
        // Taken before shell is cleared, to check the listeners afterwards.
        LocationManager locations = (LocationManager) shell.getSystemService(Context.LOCATION_SERVICE);

        closeApp();   // the shell stops the location service on its way out
        // Cleared so the After method does not close the activity a second time.
        shell = null;
        service(MainLocationService_.class).onDestroy();   // the host ends the stopped service
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void lostConnectionInBackgroundIsANotification() {
        openMap();
        waitFor(() -> menu().findItem(R.id.start_route) != null && menu().findItem(R.id.start_route).isVisible());
        // The reminder dialog is dismissed so the last assertion sees that no new dialog was
        // shown.
        dialogOf(shell).dismiss();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(shell.getPackageName(), 1, new String[]{shell.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The only process is reported as in the background, which turns the lost-connection
        // message into a notification.
        shadowOf((ActivityManager) shell.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        connection(false);
        // The notification is read from id 1.
        Notification notification = shadowOf((NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(shell.getString(R.string.check_internet_connections), shadowOf(notification).getContentText().toString());
        assertFalse(dialogOf(shell).isShowing());
    }

    @Test
    public void gpsSwitchedOffWhileTrackingAsksToSwitchItOn() {
        startOnServer(ROUTE);
        openMap();
        waitFor(() -> !locationListeners().isEmpty());
        LocationManager locations = (LocationManager) shell.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locations).setLocationEnabled(false);
        // Both the location switch and the GPS provider are turned off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        waitFor(() -> dialogOf(shell) instanceof AlertDialog && dialogOf(shell).isShowing());
        AlertDialog prompt = (AlertDialog) dialogOf(shell);
        assertEquals(shell.getString(R.string.please_enable_gps), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper.
        ShadowLooper.idleMainLooper();

        Intent settings;   // past what the app asked at its start (permissions)
        do settings = shadowOf(shell).getNextStartedActivityForResult().intent;
        while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen returns cancelled with GPS back on, and the next fix reaches the
        // server.
        shadowOf(shell).receiveResult(settings, Activity.RESULT_CANCELED, null);
        fix(25.2130, 55.2552);
        waitFor(() -> !servers.state.positions.isEmpty());
    }

    @Test
    public void mapControlsSwitchSatelliteAndTrafficAndFollowTheBus() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(this::routeRunning);

        click(shell, R.id.map_type_button);
        click(shell, R.id.traffic_button);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Each button toggles one setting: the map type becomes satellite and traffic turns on.
        assertTrue(map.isTrafficEnabled());
        click(shell, R.id.map_type_button);
        // A second press of the map type button returns to the normal map.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        fix(25.2130, 55.2552);
        waitFor(() -> bus(map) != null);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SCHOOL, 12));   // the driver looks elsewhere
        fix(25.2160, 55.2552);
        waitFor(() -> bus(map).getPosition().latitude > 25.215);
        // Once the camera is moved by hand, a new fix does not pull it back.
        assertEquals(SCHOOL, map.getCameraPosition().target);

        click(shell, R.id.follow_bus_button);
        // The follow button brings the camera back onto the bus.
        assertEquals(bus(map).getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void theMapFollowsTheBusFromItsFirstFix() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(this::routeRunning);

        fix(25.2130, 55.2552);
        waitFor(() -> bus(map) != null);
        fix(25.2160, 55.2552);
        waitFor(() -> bus(map).getPosition().latitude > 25.215);
        // Without a manual move, the camera follows each new fix.
        assertEquals(bus(map).getPosition(), map.getCameraPosition().target);
    }

    // ---- the host's and the user's part ----------------------------------------------------------

    private GoogleMap openMap() {
        // Location is granted before login so tracking can start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shell = login(launch(), DRIVER_PHONE, DRIVER_PASSWORD);
        MapView view = (MapView) shell.findViewById(R.id.driver_map_view);
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback and is kept in a one-element array until the wait
        // sees it.
        view.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** A GPS fix, handed to the phone's location manager once the app's socket is listening. */
    private void fix(double lat, double lng) {
        // A fix sent before the socket listens would not come back to the map.
        waitFor(() -> servers.online(DRIVER));
        // Each fix is 5000 ms after the previous one, so starting at t the first fix is at t+5000
        // and the second at t+10000.
        gpsFix(shell, lat, lng, fixTime += 5000);
    }

    /** The network goes, and stays away past the app's 10 s grace. */
    private void connection(boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The new state is set as the active network and also broadcast, so both reading the
        // manager and receiving the broadcast see it.
        shell.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        waitFor(() -> true);
        // Idling 11 s of main-looper time outlasts the 10 s grace.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
    }

    private java.util.List<android.location.LocationListener> locationListeners() {
        return shadowOf((LocationManager) shell.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    private Menu menu() {
        return ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu();
    }

    /** The toolbar offers to finish the route: the driver's route runs. */
    private boolean routeRunning() {
        // The item is null until the menu is inflated, so presence is checked before visibility.
        return menu().findItem(R.id.finish_route) != null && menu().findItem(R.id.finish_route).isVisible();
    }

    private static Marker bus(GoogleMap map) {
        // The bus marker is the one tagged with the bus id; null when none is on the map.
        return map.getMarkers().stream().filter(m -> Integer.valueOf(BUS).equals(m.getTag())).findFirst().orElse(null);
    }

    private static LatLng last(Polyline line) {
        // The last point of the line, the school for the route.
        return line.getPoints().get(line.getPoints().size() - 1);
    }
}
