/*
 * Checks the shell's drawer for both roles, logging out, and the app-version check. opens selects
 * a drawer item and checks three things together: the fragment shown, the toolbar title and the
 * checked item. The version tests set the server's appVersion before logging in: 6.1 brings a
 * prompt and a visible update item, both of which open the store, while the unchanged server
 * version leaves the item hidden. logOutEndsTheSessionHereAndOnTheServer checks both sides of the
 * session: no server tokens, and no stored token on the device.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ChangePasswordFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ChildrenInRangeFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.DriverMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.SettingsFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.StudentStatusFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.UserProfileInfoFragment_;
import com.dralaza.ourschoolbus.services.beacons.ScanBeaconService_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.dralaza.ourschoolbus.AccountScreens.dialogMessage;
import static com.dralaza.ourschoolbus.AccountScreens.shown;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static com.dralaza.ourschoolbus.AccountScreens.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A7 the drawer's items per role, A13 log out, A14 the version check. */
public class ShellJobsTest extends AppTest {

    @Test
    public void parentDrawerItemsOpenTheirScreens() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        opens(shell, R.id.nav_children, StudentStatusFragment_.class, R.string.children_text);
        opens(shell, R.id.nav_user_profile, UserProfileInfoFragment_.class, R.string.activity_title_profile);
        opens(shell, R.id.nav_change_password, ChangePasswordFragment_.class, R.string.change_password_text);
        opens(shell, R.id.nav_settings, SettingsFragment_.class, R.string.settings_text);
        // The map item comes last, so the drawer is shown to return to the map after the other
        // screens.
        opens(shell, R.id.nav_map, ParentMapFragment_.class, R.string.title_activity_map);
    }

    @Test
    public void driverDrawerItemsOpenTheirScreens() {
        // The host: location allowed, and the beacon scanner runs for whoever binds to it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent scanner = new Intent(app, ScanBeaconService_.class);
        // Robolectric does not create a service on bindService, so the scanner service is built
        // here and its binder registered for its component, to be returned to whoever binds to it.
        shadowOf(app).setComponentNameAndServiceForBindService(scanner.getComponent(),
                Robolectric.buildService(ScanBeaconService_.class, scanner).create().get().onBind(scanner));
        MainMapActivity_ shell = login(start(), DRIVER_PHONE, DRIVER_PASSWORD);
        opens(shell, R.id.nav_children_in_range, ChildrenInRangeFragment_.class, R.string.children_in_range_text);
        opens(shell, R.id.nav_user_profile, UserProfileInfoFragment_.class, R.string.activity_title_profile);
        opens(shell, R.id.nav_change_password, ChangePasswordFragment_.class, R.string.change_password_text);
        opens(shell, R.id.nav_map, DriverMapFragment_.class, R.string.title_activity_map);
    }

    @Test
    public void logOutEndsTheSessionHereAndOnTheServer() {
        MainMapActivity_ shell = login(start(), DRIVER_PHONE, DRIVER_PASSWORD);
        select(shell, R.id.nav_logout);
        waitFor(shell::isFinishing);
        // Only the driver was logged in, so after logout the server's token list must be empty.
        assertTrue(servers.state.tokens.isEmpty());
        next(LoginActivity_.class);
        assertNull(new DataManager(RuntimeEnvironment.getApplication()).getAuthToken());
        // With no token stored, a fresh launch must stay on the login screen rather than finish
        // and forward.
        assertFalse(launch().isFinishing());
    }

    @Test
    public void aNewerServerVersionPromptsToUpdate() {
        // Set before login so that the version check the shell makes sees the newer version.
        servers.state.appVersion = "6.1";
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        assertEquals(shell.getString(R.string.new_version_text), dialogMessage());
        // button1 is the dialog's positive button, which must open the store.
        tapDialog(android.R.id.button1);
        // assertStore takes the next started activity, so it checks each store launch in turn,
        // first from the dialog and then from the drawer item.
        assertStore(shell);
        assertTrue(drawer(shell).getMenu().findItem(R.id.nav_update).isVisible());
        select(shell, R.id.nav_update);
        assertStore(shell);
    }

    @Test
    public void theSameVersionHidesTheUpdateItem() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        // The test waits for the item to be hidden rather than asserting at once, since the check
        // runs after login.
        waitFor(() -> !drawer(shell).getMenu().findItem(R.id.nav_update).isVisible());
    }

    private static void assertStore(MainMapActivity_ shell) {
        Intent store = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + shell.getPackageName(), store.getDataString());
    }

    private static void opens(MainMapActivity_ shell, int item, Class<? extends Fragment> screen, int title) {
        select(shell, item);
        assertEquals(screen, shown(shell).getClass());
        assertEquals(shell.getString(title), ((Toolbar) shell.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(drawer(shell).getMenu().findItem(item).isChecked());
    }
}
