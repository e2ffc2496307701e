/*
 * Checks that events on the server reach the running app as pushes and open the right screens: a
 * route start, a student's approval (with the app open and after it was closed), a driver's
 * request to call, and a password reset done on another device. Each test first logs the parent in
 * through parentReceivingPushes, which waits until the server holds this device's push token. The
 * test then triggers the event on the backend with post or a servers helper, and follows the
 * dialogs, notifications and activities the app produces. post acts as a second device, so a test
 * that needs the driver's session gets a token from driverToken first.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.presentation.views.activities.AddChildActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.PushDialogActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.StudentInBusDialogActivity_;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes of the stand-in backend, through the GCM stand-in, to the running app (A15). */
public class PushTest extends AppTest {

    /**
     * The application Robolectric runs the app in; its shadow records started activities and
     * granted permissions, and its NotificationManager shadow holds the posted notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRouteStartedByTheDriverResyncsTheRoutesAndShowsItsMessage() throws IOException {
        parentReceivingPushes();
        // Waits for the first sync to store the routes, so that get(0) in the later wait has a row
        // to read, and the "start" status it looks for can only come from the resync the push
        // triggers.
        waitFor(() -> !new RouteRepository().query(null).isEmpty());

        // The driver's phone starts route 1 through the API; the empty form is still sent as a
        // POST body.
        post("/route/1/status/start?api_token=" + driverToken(), "");

        waitFor(() -> "start".equals(new RouteRepository().query(null).get(0).getStatus()));
        PushDialogActivity_ screen = next(PushDialogActivity_.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bus DXB-A-4521 has started the route Morning run.", shadowOf(dialog).getMessage().toString());
        // The positive button only closes the dialog, and the activity that hosts it is expected
        // to finish with it.
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anApprovedStudentIsOfferedAndYesOpensAddChildWithItsCode() {
        parentReceivingPushes();
        // The server state is also read by the backend's request handling, so it is changed under
        // its lock; user 1, the parent logged in here, gets a pending link request for student 4,
        // the one approveStudent then approves.
        synchronized (servers.state) {
            servers.state.students.get(4).linkRequests.put(1, "pending");
        }

        servers.approveStudent(4);

        // The offer is a support-library AlertDialog, not an android.app.AlertDialog, so
        // ShadowAlertDialog.getLatestAlertDialog would not see it; the test takes the latest
        // dialog of any kind and reads its message view by id.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Noor Saleh has been approved. Do you want to add the student now?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Yes opens AddChildActivity, which must show the approved student's code in its code
        // field.
        press(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        AddChildActivity_ addChild = next(AddChildActivity_.class);
        assertEquals("NS8B5X", text(addChild, R.id.child_code_text_input_edit_text));
    }

    @Test
    public void anApprovalTappedAfterTheAppWasClosedOpensAddChildWithItsCode() throws Exception {
        // Finishing and destroying the shell leaves no activity running, so the approval can only
        // surface as a notification.
        MainMapActivity_ shell = parentReceivingPushes();
        shell.finish();
        getInstrumentation().callActivityOnDestroy(shell);
        synchronized (servers.state) {
            servers.state.students.get(4).linkRequests.put(1, "pending");
        }

        servers.approveStudent(4);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification, the approval's, is expected, which is why get(0) is the one
        // tapped.
        waitFor(() -> shadowOf(notifications).size() == 1);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send(); // the user taps it
        // The tap leads through the login screen to the shell, and only then to AddChildActivity.
        next(LoginActivity_.class);
        next(MainMapActivity_.class);
        AddChildActivity_ addChild = started(AddChildActivity_.class); // the shell starts the battery prompt too
        assertEquals("NS8B5X", text(addChild, R.id.child_code_text_input_edit_text));
    }

    @Test
    public void theDriversMessageOpensFromItsNotificationWithACallButton() throws Exception {
        MainMapActivity_ shell = parentReceivingPushes();

        // The driver asks parent 1, about student 1, to call; here the shell is still running, yet
        // the test expects a notification rather than a dialog.
        post("/driver/parent/1/student/1/push?api_token=" + driverToken(), "");

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).size() == 1);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send(); // the user taps it
        next(LoginActivity_.class);
        // Robolectric only records started intents, so the intent the login screen sends to the
        // shell is taken from that list and delivered by hand.
        Intent toShell = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMapActivity_.class.getName(), toShell.getComponent().getClassName());
        getInstrumentation().callActivityOnNewIntent(shell, toShell); // singleTask: the running shell gets it
        next(StudentInBusDialogActivity_.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The driver of Yousef Haddad's bus, Omar Khalil, asks you to call.", shadowOf(dialog).getMessage().toString());
        // CALL_PHONE is granted before the press, since the test expects the dial screen straight
        // after it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:971509876543", dial.getDataString());
    }

    @Test
    public void aPasswordResetElsewhereLogsTheAppOutAndSaysWhy() throws IOException {
        MainMapActivity_ shell = parentReceivingPushes();

        // Another device asks for a recovery code for the parent's phone; the backend keeps it in
        // recoveryCodes under user 1, where the test reads it to complete the reset.
        post("/forgot-password", "phone=971" + PARENT_PHONE);
        String code;
        synchronized (servers.state) {
            code = servers.state.recoveryCodes.get(1);
        }
        // The reset on the server is expected to reach the app as a push that finishes the shell
        // and drops its stored auth token.
        post("/reset-password", "phone=971" + PARENT_PHONE + "&code=" + code + "&password=fresh123&retype=fresh123");

        waitFor(shell::isFinishing);
        assertNull(new DataManager(app).getAuthToken());
        // The dialog opens over the login screen the shell opened; a request still in flight may
        // get a 401 and open one more login screen after the dialog.
        Map<String, Intent> started = new HashMap<>();
        // Each round drains every started intent and keeps only the first one per class, so a
        // later second login screen does not replace the first; the wait ends once both the dialog
        // and a login screen have been started.
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.putIfAbsent(intent.getComponent().getClassName(), intent);
            }
            return started.containsKey(PushDialogActivity_.class.getName()) && started.containsKey(LoginActivity_.class.getName());
        });
        // Started intents are only recorded, so the dialog activity is built from its intent to
        // read the message it shows.
        Robolectric.buildActivity(PushDialogActivity_.class, started.get(PushDialogActivity_.class.getName())).setup();
        assertEquals("Your password has been changed. Please log in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The parent logs in on a device that gets pushes; the shell has sent its push token to the server. */
    private MainMapActivity_ parentReceivingPushes() {
        LoginActivity_ screen = launch();
        receivePushes();
        MainMapActivity_ shell = login(screen, PARENT_PHONE, PARENT_PASSWORD);
        // Waits until the server lists this app's push token among user 1's devices, so that
        // pushes sent to the parent afterwards target this device.
        waitFor(() -> {
            synchronized (servers.state) {
                return servers.state.users.get(1).devices.containsValue(new DataManager(app).getGCMToken());
            }
        });
        // Clears what login started, so later next and getNextStartedActivity calls see only what
        // the test's event causes.
        shadowOf(app).clearNextStartedActivities();
        return shell;
    }

    /** The activity of that class among those started, launched as the host would. */
    private <T extends Activity> T started(Class<T> expected) {
        // Takes started intents in order and discards those of other classes or with no component
        // until one matches; discarded intents are gone for any later call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(expected, i).setup().get();
            }
        }
        throw new AssertionError(expected.getSimpleName() + " was not started");
    }

    private static void press(Button button) {
        // Fails when the button has no click listener; idling the main looper then runs what the
        // click posted, such as a finish or a started activity.
        assertTrue(button.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The driver's phone logs in to the backend. */
    private String driverToken() throws IOException {
        String reply = post("/authenticate", "phone=971" + DRIVER_PHONE + "&password=" + DRIVER_PASSWORD);
        // The reply is JSON whose api_token field is the driver's session token used in the paths
        // above.
        return JsonParser.parseString(reply).getAsJsonObject().get("api_token").getAsString();
    }

    /** A request another device makes to the stand-in backend (form-encoded POST). */
    private static String post(String path, String form) throws IOException {
        // The host comes from the ourschoolbus.host system property, and every path is placed
        // under /api/v1.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ourschoolbus.host") + "/api/v1" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Accept", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
