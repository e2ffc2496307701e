/*
 * Checks that the parent's notification settings round-trip through the server: the screen first
 * shows a distance of 500 with notifications on and the done item hidden; a distance of 800 and
 * notifications off are saved through the done item; the server's user then holds them; and after
 * logging out and in again the screen shows them. settings waits for the sync before opening the
 * screen and checks the distance it shows, while distance and notify find the two controls in it.
 */
package com.dralaza.ourschoolbus;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;

import org.junit.Test;

import static com.dralaza.ourschoolbus.AccountScreens.frame;
import static com.dralaza.ourschoolbus.AccountScreens.menu;
import static com.dralaza.ourschoolbus.AccountScreens.shown;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static com.dralaza.ourschoolbus.AccountScreens.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A12 the parent's notification settings, saved to the server and read back. */
public class SettingsJobTest extends AppTest {

    @Test
    public void settingsAreSavedToTheServerAndReadBack() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        View settings = settings(shell, 500);
        assertTrue(notify(settings).isChecked());
        assertFalse(menu(shell).findItem(R.id.action_done).isVisible());

        Spinner distance = distance(settings);
        // The spinner's item ids are the distances themselves (settings compares getSelectedItemId
        // with 500 or 800), so this selects the row whose id is 800.
        for (int i = 0; i < distance.getCount(); i++) if (distance.getItemIdAtPosition(i) == 800) distance.setSelection(i);
        frame();
        notify(settings).performClick();
        tapMenu(shell, R.id.action_done);
        // Saving counts only once the server's user 1 holds distance 800 and isNotify 0; the done
        // item hides afterwards.
        waitFor(() -> servers.state.users.get(1).distance == 800 && servers.state.users.get(1).isNotify == 0);
        waitFor(() -> !menu(shell).findItem(R.id.action_done).isVisible());

        select(shell, R.id.nav_logout);
        waitFor(shell::isFinishing);
        MainMapActivity_ again = login(next(LoginActivity_.class), PARENT_PHONE, PARENT_PASSWORD);
        // The second shell reads the settings from the server again, so an 800 distance and an
        // unchecked switch prove they were stored there.
        assertFalse(notify(settings(again, 800)).isChecked());
    }

    /** Opens the settings once the shell's sync has stored the server's, and checks the distance shown. */
    private View settings(MainMapActivity_ shell, int expectedDistance) {
        waitForSettings(shell, 1);
        select(shell, R.id.nav_settings);
        View settings = shown(shell).getView();
        assertEquals(expectedDistance, distance(settings).getSelectedItemId());
        return settings;
    }

    private static Spinner distance(View settings) {
        return (Spinner) settings.findViewById(R.id.fragment_settings_spinner);
    }

    private static Switch notify(View settings) {
        return (Switch) settings.findViewById(R.id.settings_notify_switch_button);
    }
}
