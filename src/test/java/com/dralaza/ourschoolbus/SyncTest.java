/*
 * Checks what the sync after login stores on the device. For a driver it stores the selected route
 * and bus, the bus's tracker id, the route and the school; for a parent, buses, routes and two
 * children. A token revoked on the server must make the next profile load clear the session and
 * return to login. Each test waits for the repositories to fill before asserting, since the sync
 * goes on after login returns.
 */
package com.dralaza.ourschoolbus;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.services.sync.SyncDataService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The sync that follows a login, through the API façade against the stand-in backend. */
public class SyncTest extends AppTest {

    private final DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());

    @Test
    public void driverSyncStoresTheAssignedBusRouteAndSchool() {
        login(launch(), DRIVER_PHONE, DRIVER_PASSWORD);
        // Waits on the selected route and the school list, which the assertions below read.
        waitFor(() -> dataManager.getDriverSelectedRoute() == 1 && !new SchoolsRepository().query(null).isEmpty());

        assertEquals(1, dataManager.getDriverSelectedBus());
        BusModel bus = new BusRepository().query(null).get(0);
        assertEquals("bus1-phone", bus.getBusTrackerId());
        assertEquals(1, new RouteRepository().query(null).get(0).getRouteId());
        assertEquals(1, new SchoolsRepository().query(null).get(0).getId());
    }

    @Test
    public void parentSyncStoresBusesRoutesAndChildren() {
        login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        waitFor(() -> !new RouteRepository().query(null).isEmpty() && new StudentRepository().query(null).size() == 2);

        assertEquals(1, new BusRepository().query(null).get(0).getId());
        assertEquals(1, new RouteRepository().query(null).get(0).getRouteId());
    }

    @Test
    public void aRevokedTokenEndsTheSessionAndReturnsToLogin() {
        login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        synchronized (servers.state) {
            // Clearing every server token under the lock makes the app's next authenticated
            // request fail.
            servers.state.tokens.clear();
        }
        // loadProfile is called directly to make a request with the revoked token.
        SyncDataService.loadProfile(RuntimeEnvironment.getApplication());
        waitFor(() -> dataManager.getAuthToken() == null);
        next(LoginActivity_.class);
        // The stored user role is cleared along with the token.
        assertNull(dataManager.getUserRole());
    }
}
