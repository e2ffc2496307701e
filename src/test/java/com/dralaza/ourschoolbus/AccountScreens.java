package com.dralaza.ourschoolbus;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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

    /** The fragment the shell shows. */
    static android.support.v4.app.Fragment shown(MainMapActivity_ shell) {
        return shell.getSupportFragmentManager().findFragmentById(R.id.root_frame_layout);
    }

    /** The host brings a covered screen back to the front (it pauses and resumes). */
    static void backTo(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the frame callbacks due in the next 50 ms run: layout and posted menu updates. */
    static void frame() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The screen's action-bar menu: the shell's toolbar, or the window's action bar. */
    static Menu menu(Activity screen) {
        frame();
        Toolbar bar = (Toolbar) screen.findViewById(R.id.toolbar);
        if (bar == null) bar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /** Taps an action-bar item, which must be shown. */
    static void tapMenu(Activity screen, int itemId) {
        MenuItem item = menu(screen).findItem(itemId);
        assertNotNull(item);
        assertTrue(item.isVisible());
        menu(screen).performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    static String error(Activity screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** The newest dialog on screen that shows a message, once one shows. */
    static Dialog dialog() {
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = messageDialog()) != null);
        return found[0];
    }

    private static Dialog messageDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && message(dialog) != null && message(dialog).getVisibility() == View.VISIBLE) return dialog;
        }
        return null;
    }

    private static TextView message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.message_information_dialog);
        return message != null ? message : (TextView) dialog.findViewById(android.R.id.message);
    }

    static String dialogMessage() {
        return message(dialog()).getText().toString();
    }

    /** Taps a button of the dialog on screen (android.R.id.button1 = positive, button2 = negative). */
    static void tapDialog(int buttonId) {
        assertTrue(dialog().findViewById(buttonId).performClick());
        ShadowLooper.idleMainLooper();
    }
}
