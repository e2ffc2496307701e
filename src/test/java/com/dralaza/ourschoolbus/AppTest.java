package com.dralaza.ourschoolbus;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.SplashActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in servers run on the addresses the build points the app at
 * (surefire's system properties), fresh from their seed for every test, and the app is driven from
 * its launcher as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PARENT_PHONE = "501234567", PARENT_PASSWORD = "parent123";
    public static final String DRIVER_PHONE = "509876543", DRIVER_PASSWORD = "driver123";

    protected StandInServers servers;
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start(port("ourschoolbus.host"), port("ourschoolbus.traccar_api_host"),
                port("ourschoolbus.socket_address"));
    }

    @After
    public void stopServers() {
        for (ServiceController<?> service : services.values()) service.destroy();
        services.clear();
        screens.clear();
        servers.stop();
    }

    private static int port(String property) {
        return URI.create(System.getProperty(property)).getPort();
    }

    /** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            runServices();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Does the host's part for services: each one started is created once and handed its start requests. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Intent start = intent;
            services.computeIfAbsent(start.getComponent().getClassName(), name -> {
                try {
                    return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }).withIntent(start).startCommand(0, services.size());
            ShadowLooper.idleMainLooper();
        }
    }

    /** The activity the app started last, launched as the host would; fails when none was started. */
    public static <T extends Activity> T next(Class<T> expected) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * The host hands the result of a finished screen back to the screen that started it, which
     * went to the background meanwhile and now comes back to the front.
     */
    public static void handBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        ActivityController<?> controller = screens.get(caller);
        if (controller != null) controller.pause().stop().restart();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (controller != null) controller.resume();
        ShadowLooper.idleMainLooper();
    }

    public static NavigationView drawer(MainMapActivity_ shell) {
        return (NavigationView) shell.findViewById(R.id.nav_view);
    }

    /** Taps an item of the shell's drawer. */
    public static void select(MainMapActivity_ shell, int itemId) {
        assertTrue(drawer(shell).getMenu().performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The dialog this screen showed last (screens of earlier tests may still show theirs). */
    public static Dialog dialogOf(Activity screen) {
        Dialog last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context context = shown.getContext();
            while (context instanceof ContextWrapper && context != screen) context = ((ContextWrapper) context).getBaseContext();
            if (context == screen) last = shown;
        }
        return last;
    }

    public static long markersAt(GoogleMap map, LatLng point) {
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(point)).count();
    }

    public static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /** The route was started on the server before the app opens (ten minutes ago). */
    protected void startOnServer(int route) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        synchronized (servers.state) {
            servers.state.routes.get(route).status = "start";
            servers.state.routes.get(route).startedAt = utc.format(new Date(System.currentTimeMillis() - 600000));
        }
    }

    /** A GPS fix that the phone's location manager hands to the app. */
    public static void gpsFix(Activity screen, double lat, double lng, long timeMs) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(timeMs);
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(timeMs));
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Opens the app from its launcher: the splash, then the screen it leads to. */
    public static LoginActivity_ launch() {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(LoginActivity_.class);
    }

    /** Logs in from the login screen as a user does and returns the shell it opens. */
    public static MainMapActivity_ login(LoginActivity_ screen, String phone, String password) {
        type(screen, R.id.phone_number_edit_text, phone);
        type(screen, R.id.password_text_input_edit_text, password);
        click(screen, R.id.login_button);
        waitFor(screen::isFinishing);
        return next(MainMapActivity_.class);
    }

    /** Waits, as the user waits for the screen, until the settings sync has stored this parent's server settings. */
    public void waitForSettings(Context app, int userId) {
        com.dralaza.ourschoolbus.data.DataManager stored = new com.dralaza.ourschoolbus.data.DataManager(app);
        waitFor(() -> stored.getNotifySettings() == servers.state.users.get(userId).isNotify
                && stored.getBusArrivingNotifyDistance() == servers.state.users.get(userId).distance);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the image view with this id shows: its controller names the image's address. */
    public static String photo(View root, int id) {
        return String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) root.findViewById(id)).getController());
    }

    /** The running instance of a service the app started (see runServices); null when none runs. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Each test is a fresh process: the singletons the app and the beacon library keep in statics
     * (which outlive a test in Robolectric's class loader) start anew, so no service or screen of
     * an earlier test still listens.
     */
    @Before
    public void freshStatics() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dralaza.ourschoolbus.rxbus.RxBus.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(org.altbeacon.beacon.BeaconManager.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(org.altbeacon.beacon.service.ScanJobScheduler.class, "sInstance", null);
    }

    /**
     * Does the push part of a device with Google Play services: gets the app its push token (the
     * login screen's own check finds no Play services here, so the registration service is started
     * as such a device would), then hands each push of the stand-in backend to the app through the
     * GCM stand-in. Call it on the login screen, before logging in.
     */
    public void receivePushes() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, com.dralaza.ourschoolbus.gcm.RegistrationIntentService.class));
        waitFor(() -> new com.dralaza.ourschoolbus.data.DataManager(app).getGCMToken() != null);
        servers.pushSink = (token, data) -> com.google.android.gms.gcm.GcmStandIn.deliver(app, token, data);
    }
}
