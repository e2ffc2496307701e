/*
 * Drives the app from its launcher and checks where it lands. With no stored session, the splash
 * leads to a login screen that stays open. After one login the session is stored, so a second
 * launch finds the login screen finishing at once and forwarding to the map shell. The shell's
 * root fragment and drawer menu then depend on the account's role: each role shows its own section
 * item and lacks the other's.
 */
package com.dralaza.ourschoolbus;

import android.support.v4.app.Fragment;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.DriverMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test
    public void startsToLoginScreen() {
        LoginActivity_ login = launch();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_button));
    }

    @Test
    public void storedParentSessionOpensParentShell() {
        // The first shell is finished at once. Only the stored session matters here, and the next
        // launch through resume() has to pick it up.
        login(launch(), PARENT_PHONE, PARENT_PASSWORD).finish();
        MainMapActivity_ shell = resume();
        assertShell(shell, ParentMapFragment_.class, "Mariam Haddad");
        assertNotNull(drawer(shell).getMenu().findItem(R.id.nav_children));
        assertNull(drawer(shell).getMenu().findItem(R.id.nav_children_in_range));
    }

    @Test
    public void storedDriverSessionOpensDriverShell() {
        login(launch(), DRIVER_PHONE, DRIVER_PASSWORD).finish();
        MainMapActivity_ shell = resume();
        assertShell(shell, DriverMapFragment_.class, "Omar Khalil");
        assertNotNull(drawer(shell).getMenu().findItem(R.id.nav_children_in_range));
        assertNull(drawer(shell).getMenu().findItem(R.id.nav_children));
    }

    /** Opens the app again: with the stored session the login screen forwards to the shell. */
    private MainMapActivity_ resume() {
        LoginActivity_ login = launch();
        assertTrue(login.isFinishing());
        return next(MainMapActivity_.class);
    }

    private static void assertShell(MainMapActivity_ shell, Class<? extends Fragment> map, String name) {
        // The drawer header fills in only after the profile arrives from the server, so the name
        // is polled rather than read right away.
        waitFor(() -> name.equals(text(drawer(shell).getHeaderView(0), R.id.name_text_drawer_view)));
        assertEquals(map, shell.getSupportFragmentManager().findFragmentById(R.id.root_frame_layout).getClass());
    }
}
