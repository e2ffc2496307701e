package com.dralaza.ourschoolbus;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.dralaza.ourschoolbus.AppTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the account tests read on the screens and do there, as a user reads and does it. */
final class AccountScreens {
    private AccountScreens() {
    }

    /** Opens the app as AppTest.launch() does and taps away the host's "no Google Play services" notice. */
    static LoginActivity_ start() {
        LoginActivity_ login = AppTest.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null) notice.dismiss();
        return login;
    }

    /** Taps an item of the shell's drawer. */
    static void select(MainMapActivity_ shell, int itemId) {
        assertTrue(drawer(shell).getMenu().performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
    }

    static NavigationView drawer(MainMapActivity_ shell) {
        return (NavigationView) shell.findViewById(R.id.nav_view);
    }

    /** The screen's action-bar menu: the shell's toolbar, or the window's action bar. */
    static Menu menu(Activity screen) {
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) screen.findViewById(R.id.toolbar);
        if (bar == null) bar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /** Taps an action-bar item, which must be shown. */
    static void tapMenu(Activity screen, int itemId) {
        MenuItem item = menu(screen).findItem(itemId);
        assertNotNull(item);
        assertTrue(item.isVisible());
        assertTrue(menu(screen).performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
    }

    static String error(Activity screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** The dialog on screen, once one shows. */
    static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog.findViewById(R.id.message_information_dialog);
        if (message == null) message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Taps a button of the dialog on screen (android.R.id.button1 = positive, button2 = negative). */
    static void tapDialog(int buttonId) {
        assertTrue(dialog().findViewById(buttonId).performClick());
        ShadowLooper.idleMainLooper();
    }
}
