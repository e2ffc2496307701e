/*
 * Drives the driver's route choice through the real screens and checks what follows on the server,
 * on the main screen and in local storage. `routeDetails` goes from the drawer's bus list to a
 * route's details screen and keeps the route list it passes through in `routes`. The tests later
 * hand results back along that chain: details to `routes`, then `routes` to the shell. So
 * `routeDetails` must run before `routes` is used. The dialog helpers read the latest alert
 * dialog, so they only see the dialog most recently shown.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.RouteDetailsActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.SelectRouteActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D9: the driver chooses a bus, one of its routes, and confirms it on the route's details screen. */
public class DriverRouteSelectionTest extends AppTest {
    /**
     * The route list screen that `routeDetails` opened; null until that helper runs, and needed so
     * the details screen's result can be handed back to it.
     */
    private SelectRouteActivity_ routes;

    @Test
    public void chosenRouteBecomesTheDriversSelection() {
        servers.state.buses.get(2).deviceTrackingMode = 1;   // the phone is Bus 2's tracker
        // Granted before the shell starts, because the later wait needs the app to have registered
        // for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapActivity_ shell = driverShell();
        // The second bus in the list and the first of its routes, which the header below names as
        // route 3.
        RouteDetailsActivity_ details = routeDetails(shell, 1, 0);
        assertEquals("Bus: Bus 2 (DXB-B-7733)\nRoute: 3", text(details, R.id.route_details_text_view));
        click(details, R.id.select_route_button);
        // `startsWith` because the dialog's text may go on past the route name; `dialogMessage`
        // returns "" until the dialog shows, so the wait just retries.
        waitFor(() -> dialogMessage().startsWith("The route Morning run has been selected"));
        ok();
        // Confirming closes the details screen.
        assertTrue(details.isFinishing());
        // The driver's server record (key 2) now holds both the chosen route and its bus.
        assertEquals(Integer.valueOf(3), servers.state.users.get(2).routeId);
        assertEquals(Integer.valueOf(2), servers.state.users.get(2).busId);

        // Each screen finishes once its result is handed back, so the shell is reached the way a
        // back-out would reach it.
        handBack(routes, details);
        assertTrue(routes.isFinishing());
        handBack(shell, routes);
        // The bus info on the shell updates after the result arrives, so it is awaited rather than
        // read at once.
        waitFor(() -> "DXB-B-7733".equals(text(shell, R.id.driver_map_driver_info_bus_number)));
        assertEquals("Bus 2", text(shell, R.id.driver_map_driver_info_bus_title));
        assertEquals(3, new DataManager(shell).getDriverSelectedRoute());
        // as after a login's sync: only this bus and the route's students are on the phone
        waitFor(() -> new DataManager(shell).dataSynchronized());
        // Only the chosen bus remains in the local bus store after the fresh sync.
        assertEquals(1, new BusRepository().query(null).size());
        // The names are joined with no separator, so any second student would lengthen the string
        // and fail the equality.
        assertEquals("Noor Saleh", new StudentRepository().query(null).stream().map(ChildModel::getName).collect(Collectors.joining()));

        // started, the route is tracked: the phone's fix goes out as Bus 2 and route 3's line is trimmed there
        Menu menu = ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu();
        // `performIdentifierAction` returns true only when some handler took the "start route"
        // item.
        assertTrue(menu.performIdentifierAction(R.id.start_route, 0));
        LocationManager locations = (LocationManager) shell.getSystemService(Context.LOCATION_SERVICE);
        // Both a registered location listener and the server seeing bus 2 online are needed before
        // the fix, or the fix would reach nobody or not be reported.
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty() && servers.online(2));
        gpsFix(shell, 25.1820, 55.2480, System.currentTimeMillis());
        waitFor(() -> !servers.state.positions.isEmpty());
        assertEquals(2, servers.state.positions.get(0).busId);
        assertEquals(3, servers.state.positions.get(0).routeId);
        // A one-element array, because the lambda given to `getMapAsync` can only write through an
        // effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) shell.findViewById(R.id.driver_map_view)).getMapAsync(m -> map[0] = m);
        // The route's line must start exactly at the fix (within 1e-9 degrees), which shows it was
        // trimmed to the bus's position.
        waitFor(() -> map[0] != null && map[0].getPolylines().stream().anyMatch(l -> Math.abs(l.getPoints().get(0).latitude - 25.1820) < 1e-9
                && Math.abs(l.getPoints().get(0).longitude - 55.2480) < 1e-9));
    }

    @Test
    public void anotherRouteOfABusOnItsWayIsRefused() {
        servers.state.routes.get(1).status = "start";
        MainMapActivity_ shell = driverShell();
        RouteDetailsActivity_ details = routeDetails(shell, 0, 1);
        click(details, R.id.select_route_button);
        waitFor(() -> dialogMessage().equals("Finish the route Morning run first."));
        ok();
        assertFalse(details.isFinishing());
        // The driver's server record keeps route 1.
        assertEquals(Integer.valueOf(1), servers.state.users.get(2).routeId);
    }

    /**
     * Logs in as the driver and waits for the first sync, so the bus list has data when it is
     * opened.
     */
    private static MainMapActivity_ driverShell() {
        MainMapActivity_ shell = login(launch(), DRIVER_PHONE, DRIVER_PASSWORD);
        waitFor(() -> new DataManager(shell).dataSynchronized());
        return shell;
    }

    /** Drawer "Select bus", the bus at busRow, then the route at routeRow: its details screen. */
    private RouteDetailsActivity_ routeDetails(MainMapActivity_ shell, int busRow, int routeRow) {
        select(shell, R.id.nav_select_bus);
        waitFor(() -> shell.findViewById(R.id.bus_list_view) != null);
        ListView buses = (ListView) shell.findViewById(R.id.bus_list_view);
        // Both tests assume the driver sees exactly two buses.
        waitFor(() -> buses.getCount() == 2);
        shadowOf(buses).performItemClick(busRow);
        routes = next(SelectRouteActivity_.class);
        ListView routeList = (ListView) routes.findViewById(R.id.route_list_view);
        // The route list fills asynchronously; the wait ends once the requested row exists.
        waitFor(() -> routeList.getCount() > routeRow);
        shadowOf(routeList).performItemClick(routeRow);
        return next(RouteDetailsActivity_.class);
    }

    /** The message of the information dialog on screen, "" when none shows. */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message_information_dialog);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Presses the positive button of the latest alert dialog and waits until it closes; a dialog
     * must already have been shown.
     */
    private static void ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> !dialog.isShowing());
    }
}
