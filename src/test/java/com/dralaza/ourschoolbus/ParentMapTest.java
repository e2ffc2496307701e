/*
 * Robolectric tests that drive the parent's map screen against the fake servers inherited from
 * AppTest. Each test opens the map with openMap, which logs the parent in and waits for the stored
 * settings. The test then pushes bus fixes, route starts or route finishes through `servers`, and
 * polls with waitFor until markers, polylines, dialogs or notifications reflect them. The `shell`
 * field carries the opened activity from openMap to closeApp, which tears it down after each test.
 * The helpers find markers by tag or exact position and flatten view trees into '|'-joined text
 * for comparison.
 */
package com.dralaza.ourschoolbus;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.domain.helper.LocationAnalyzer;
import com.dralaza.ourschoolbus.presentation.model.StudentFilter;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BusLocationEvent;
import com.dralaza.ourschoolbus.rxbus.events.DisplayBusLocationEvent;
import com.dralaza.ourschoolbus.sockets.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's map: buses, homes and schools, one child's route, a bus's route, satellite, and the alerts. */
public class ParentMapTest extends AppTest {
    /**
     * The three ids are all 1; BUS is also the tag that bus() matches against each marker's tag.
     */
    private static final int PARENT = 1, BUS = 1, ROUTE = 1;
    /**
     * Markers are matched by exact LatLng equality, so these coordinates must equal the positions
     * the app draws to the last digit.
     */
    private static final LatLng YOUSEF = new LatLng(25.2101, 55.2552), LAYLA = new LatLng(25.2170, 55.2640),
            KHALID = new LatLng(25.2215, 55.2760), SCHOOL = new LatLng(25.2285, 55.2867), DEPOT = new LatLng(25.2050, 55.2500);

    /**
     * Set by openMap or next() and read by closeApp; it stays null when a test never opens the
     * map.
     */
    private MainMapActivity_ shell;

    /**
     * Runs pause, stop and destroy in lifecycle order so the activity is released before the next
     * test. The satellite test also calls it mid-test to quit the app before relaunching.
     */
    @After
    public void closeApp() {
        // Tests that never opened the map have nothing to tear down.
        if (shell == null) return;
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(shell);
        host.callActivityOnStop(shell);
        host.callActivityOnDestroy(shell);
    }

    @Test
    public void mapShowsTheLiveBusTheChildrensHomesAndTheSchool() {
        startOnServer(ROUTE);
        // Recorded a minute before the app opens, so this position is already on the server when
        // the map connects.
        servers.fix("bus1-phone", System.currentTimeMillis() - 60000, 25.2130, 55.2552, 0, 0, 0, false);
        GoogleMap map = openMap();

        // the bus where it was when the app connected (history), then where it goes (live)
        waitFor(() -> bus(map) != null);
        assertAt(new LatLng(25.2130, 55.2552), bus(map).getPosition());
        // The live fix is sent only after the parent's socket is online; otherwise it would go out
        // while nobody is listening.
        waitFor(() -> servers.online(PARENT));
        servers.fix("bus1-phone", System.currentTimeMillis(), 25.2160, 55.2552, 0, 0, 0, false);
        // The 25.215 threshold lies between the stored latitude 25.2130 and the live 25.2160, so
        // only the live fix can satisfy the wait.
        waitFor(() -> bus(map).getPosition().latitude > 25.215);
        assertEquals(1, markersAt(map, YOUSEF));
        assertEquals(1, markersAt(map, LAYLA));
        assertEquals(1, markersAt(map, SCHOOL));
        // No route is drawn until a child or a bus route is chosen.
        assertTrue(map.getPolylines().isEmpty());

        map.clickMarker(bus(map));
        // texts() ends every visible text with '|', so "Show route|" closing the string is the
        // last visible text in the window.
        assertEquals("Omar Khalil|Bus number: DXB-A-4521|+971509876543|Yousef Haddad, Layla Haddad|Show route|", texts(map.getInfoWindowView()));
        map.clickMarker(at(map, SCHOOL));
        assertEquals("Al Noor Model School|", texts(map.getInfoWindowView()));
        map.clickMarker(at(map, LAYLA));
        assertTrue(texts(map.getInfoWindowView()).startsWith("Layla Haddad|"));
    }

    @Test
    public void afterTheTrackerComesBackTheMissedPositionsAreReplayed() {
        startOnServer(ROUTE);
        servers.fix("bus1-phone", System.currentTimeMillis() - 60000, 25.2130, 55.2552, 0, 0, 0, false);
        GoogleMap map = openMap();
        waitFor(() -> bus(map) != null && servers.online(PARENT));

        // The fix on the next line is emitted while the parent is disconnected. The marker can
        // only reach the new latitude if the app fetches that missed fix after reconnecting.
        servers.restartSocket();
        servers.fix("bus1-phone", System.currentTimeMillis(), 25.2160, 55.2552, 0, 0, 0, false);   // told to nobody
        waitFor(() -> bus(map).getPosition().latitude > 25.215);
        assertTrue(servers.online(PARENT));
    }

    @Test
    public void aBusSouthAndWestOfZeroIsShownWhereItIs() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(() -> servers.online(PARENT));

        // A fix in the southern and western hemispheres, with both coordinates negative, must keep
        // its signs on the marker.
        servers.fix("bus1-phone", System.currentTimeMillis(), -33.4489, -70.6693, 0, 0, 0, false);
        waitFor(() -> bus(map) != null);
        assertAt(new LatLng(-33.4489, -70.6693), bus(map).getPosition());
    }

    @Test
    public void aFixWithoutPositionLeavesTheNextOneShown() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(() -> servers.online(PARENT));

        // The zero fix must neither place a marker at 0,0 nor stop the real fix that follows from
        // being drawn.
        servers.fix("bus1-phone", System.currentTimeMillis(), 0, 0, 0, 0, 0, false);   // no position yet
        servers.fix("bus1-phone", System.currentTimeMillis(), 25.2130, 55.2552, 0, 0, 0, false);
        waitFor(() -> bus(map) != null);
        assertAt(new LatLng(25.2130, 55.2552), bus(map).getPosition());
    }

    @Test
    public void busLocationEventsWithoutALocationCompareWithoutFailing() {
        // The boolean argument differs, yet the two events must be equal, and comparing null
        // locations must not throw.
        assertEquals(new BusLocationEvent(null, true), new BusLocationEvent(null, false));
        assertNotEquals(new BusLocationEvent(null, true), new BusLocationEvent(new Location(), true));
    }

    @Test
    public void pickingAChildShowsOnlyThatChildsRouteStopsSchoolAndHome() {
        // No route is started on the server here, so only the child's stored route is drawn, not a
        // live bus.
        GoogleMap map = openMap();
        Spinner children = (Spinner) shell.findViewById(R.id.parent_map_child_spinner);
        // Waits for three spinner entries and Yousef's home marker, so the map is filled before a
        // child is picked.
        waitFor(() -> children.getAdapter().getCount() == 3 && markersAt(map, YOUSEF) == 1);

        children.setSelection(position(children, "Layla Haddad"));
        waitFor(() -> !map.getPolylines().isEmpty());

        // The first point of the child's route polyline is the depot, where the route begins.
        assertEquals(DEPOT, map.getPolylines().get(0).getPoints().get(0));
        assertEquals(1, markersAt(map, YOUSEF));     // a stop
        assertEquals(2, markersAt(map, LAYLA));      // her stop and her home
        assertEquals(1, markersAt(map, KHALID));     // a stop
        assertEquals(2, markersAt(map, SCHOOL));     // the last stop and the school
        // Picking one child shows that child's avatar view.
        assertEquals(View.VISIBLE, shell.findViewById(R.id.parent_child_avatar_view).getVisibility());
    }

    @Test
    public void aBusInfoWindowShowsThatBussRoute() {
        startOnServer(ROUTE);
        servers.fix("bus1-phone", System.currentTimeMillis() - 60000, 25.2130, 55.2552, 0, 0, 0, false);
        GoogleMap map = openMap();
        waitFor(() -> bus(map) != null);

        map.clickMarker(bus(map));
        // Tapping the bus info window acts as its "Show route" entry.
        map.getInfoWindowView().performClick();
        // drawn, then trimmed where the bus is: Yousef's stop is passed
        waitFor(() -> !map.getPolylines().isEmpty() && map.getMarkers().stream()
                .noneMatch(m -> "parent_stop_point_marker_tag".equals(m.getTag()) && m.getPosition().equals(YOUSEF)));

        // The last polyline ends at the school, so trimming the passed part keeps the route's end.
        assertEquals(SCHOOL, last(map.getPolylines().get(map.getPolylines().size() - 1).getPoints()));
        assertEquals(1, map.getMarkers().stream().filter(m -> "parent_stop_point_marker_tag".equals(m.getTag()) && m.getPosition().equals(KHALID)).count());
        // With Yousef's stop trimmed, three stop markers are left, one of them Khalid's.
        assertEquals(3, map.getMarkers().stream().filter(m -> "parent_stop_point_marker_tag".equals(m.getTag())).count());
    }

    @Test
    public void satelliteChoiceIsKeptForTheNextStart() {
        GoogleMap map = openMap();
        // A single tap on the map type button switches the map to satellite.
        click(shell, R.id.map_type_button);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        closeApp();

        // The launched screen finishes itself and the map activity starts next with no login step.
        // The map there must still be satellite, so the choice was stored.
        assertTrue(launch().isFinishing());
        shell = next(MainMapActivity_.class);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(shell).getMapType());
    }

    @Test
    public void busNearHomeAndAtSchoolAlertTheParent() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(() -> servers.online(PARENT) && markersAt(map, LAYLA) == 1);

        // 300 m before Layla's stop, within the parent's 500 m
        servers.fix("bus1-phone", System.currentTimeMillis(), 25.2170, 55.2610, 0, 0, 0, false);
        // Waits until the shown dialog is an AlertDialog that is showing, not merely created.
        waitFor(() -> dialogOf(shell) instanceof AlertDialog && dialogOf(shell).isShowing());
        AlertDialog near = (AlertDialog) dialogOf(shell);
        assertEquals("The bus is near|", texts(near.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
        // 302 comes from the fix and Layla's stop sharing latitude 25.2170 while 0.003° of
        // longitude apart: 0.003 × 111320 m × cos 25.217° ≈ 302 m.
        assertEquals("The bus of Layla Haddad is 302 meters from your home.|", texts(near.findViewById(android.R.id.message)));
        // Dismissing the near alert lets the wait below tell the arrival dialog apart from it.
        near.getButton(Dialog.BUTTON_POSITIVE).performClick();

        finishOnServer(ROUTE);
        // `!= near` requires a new dialog; a still-showing near alert would not count.
        waitFor(() -> dialogOf(shell) != near && dialogOf(shell).isShowing());
        assertEquals("Bus DXB-A-4521 has arrived at Al Noor Model School|", texts(dialogOf(shell).findViewById(android.R.id.message)));
        // After the route finishes, the bus marker is removed from the map.
        assertTrue(bus(map) == null);
    }

    @Test
    public void arrivalNamesTheSchoolOfTheBusThatFinished() {
        // Edits the state under its lock, the same lock finishOnServer holds while it emits.
        synchronized (servers.state) {
            // Making parent 1 a parent of student index 4 lets this parent follow route 3's bus.
            servers.state.students.get(4).parentIds.add(PARENT);
        }
        startOnServer(3);
        GoogleMap map = openMap();
        // Waits for a marker at the student's coordinates before finishing the route, so the route
        // is loaded first.
        waitFor(() -> servers.online(PARENT) && markersAt(map, new LatLng(25.1790, 55.2480)) == 1);

        finishOnServer(3);
        waitFor(() -> dialogOf(shell) != null && dialogOf(shell).isShowing());
        assertEquals("Bus DXB-B-7733 has arrived at Green Valley Academy|", texts(dialogOf(shell).findViewById(android.R.id.message)));
    }

    @Test
    public void arrivalOfABusOfASchoolNotStoredHereIsShown() {
        synchronized (servers.state) {
            servers.state.students.get(4).parentIds.add(PARENT);
            servers.state.students.get(4).schoolId = 1;   // rides the bus of Green Valley Academy
        }
        startOnServer(3);
        GoogleMap map = openMap();
        waitFor(() -> servers.online(PARENT) && markersAt(map, new LatLng(25.1790, 55.2480)) == 1);

        finishOnServer(3);
        waitFor(() -> dialogOf(shell) != null && dialogOf(shell).isShowing());
        // Only the prefix is checked, because the school name comes from a school this device does
        // not store.
        assertTrue(texts(dialogOf(shell).findViewById(android.R.id.message)).startsWith("Bus DXB-B-7733 has arrived at"));
    }

    @Test
    public void alertsInTheBackgroundAreNotifications() {
        startOnServer(ROUTE);
        GoogleMap map = openMap();
        waitFor(() -> servers.online(PARENT) && markersAt(map, LAYLA) == 1);
        // Robolectric is made to report the app's own process with background importance, so the
        // app sees itself as not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(shell.getPackageName(), 1, new String[]{shell.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) shell.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);

        servers.fix("bus1-phone", System.currentTimeMillis(), 25.2170, 55.2610, 0, 0, 0, false);
        // Both alerts use notification id 1; the arrival below replaces the near text in the same
        // notification.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString().contains(" meters from your home"));

        finishOnServer(ROUTE);
        waitFor(() -> shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString().startsWith("Bus DXB-A-4521 has arrived"));
        // In the background no alert dialog may show; the notification carries the alert instead.
        assertTrue(dialogOf(shell) == null || !dialogOf(shell).isShowing());
    }

    @Test
    public void aBusPositionAnalyzedAfterAResetIsStillShownOnItsRoute() {
        startOnServer(ROUTE);
        openMap();
        // The stored routes must exist before the analyzer reads them.
        waitFor(() -> !new RouteRepository().query(null).isEmpty());
        List<DisplayBusLocationEvent> shown = new ArrayList<>();
        // Collects every event of type 1 as a DisplayBusLocationEvent so the wait below can
        // inspect what was sent for display.
        RxBus.instanceOf().getEvents().filter(e -> e.getEventType() == 1).subscribe(e -> shown.add((DisplayBusLocationEvent) e.getData()));

        // the children are dropped by the reset and not loaded again before the position comes
        LocationAnalyzer analyzer = new LocationAnalyzer(shell);
        // initialize, then reset, then analyze: this order leaves the analyzer with no children
        // when the position arrives.
        analyzer.initialize();
        analyzer.reset();
        analyzer.prepareAndAnalyze(BUS, ROUTE, new LatLng(25.2130, 55.2552), System.currentTimeMillis(), false);
        // Passes as soon as any displayed event carries a location on the bus's route.
        waitFor(() -> shown.stream().anyMatch(e -> e.getBusRouteLocation() != null));
    }

    // ---- the host's and the user's part ----------------------------------------------------------

    private GoogleMap openMap() {
        // The launched screen is the login screen; login returns the map activity that follows it.
        shell = login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        waitForSettings(shell, PARENT);   // the alerts follow the stored notify setting
        return mapOf(shell);
    }

    /**
     * getMapAsync answers through a callback, so the map is stored in a one-element array that the
     * lambda can write. waitFor polls until the callback has run.
     */
    private static GoogleMap mapOf(MainMapActivity_ shell) {
        MapView view = (MapView) shell.findViewById(R.id.parent_map_view);
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The driver finishes the route: the tracker tells the bus's parents. */
    private void finishOnServer(int route) {
        synchronized (servers.state) {
            servers.state.routes.get(route).status = "finish";
            servers.emit(Collections.singleton(PARENT), "updateBus", servers.state.routeStatusJson(servers.state.routes.get(route)));
        }
    }

    /**
     * Returns the adapter index of the child with that exact name and skips the all-students
     * entry. It throws AssertionError when no child matches.
     */
    private static int position(Spinner spinner, String childName) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            StudentFilter item = (StudentFilter) spinner.getAdapter().getItem(i);
            if (!item.isAllStudentItem() && childName.equals(item.getStudentData().getName())) return i;
        }
        throw new AssertionError("no child " + childName);
    }

    /** The texts a view shows, in order, each followed by '|'. */
    private static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Integer.valueOf(BUS).equals(tag) also handles markers with a null tag. It returns null when
     * there is no bus marker, which the waits and the finish check rely on.
     */
    private static Marker bus(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> Integer.valueOf(BUS).equals(m.getTag())).findFirst().orElse(null);
    }

    /**
     * Returns the first marker at exactly that point; Optional.get throws NoSuchElementException
     * when there is none.
     */
    private static Marker at(GoogleMap map, LatLng point) {
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(point)).findFirst().get();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static LatLng last(java.util.List<LatLng> points) {
        return points.get(points.size() - 1);
    }
}
