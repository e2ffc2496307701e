/*
 * Drives the driver's beacon features through the whole app under Robolectric: it logs in as the
 * driver, waits for the first sync and the scan service, then feeds simulated iBeacon
 * advertisements until the server state or a list on screen reflects them. driverShell grants the
 * permissions and the Bluetooth LE feature, childrenInRange hands the running scan service's
 * binder to the app and opens the drawer entry, and scanUntil plays the host's Bluetooth by
 * running the pending one-off scan jobs and then reporting results to every registered scan
 * callback, round by round. The order matters: the scan service must exist before childrenInRange
 * binds it, and scanUntil comes last, once the route or screen under test is in place. What the
 * app sent is read back from servers.state.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.presentation.views.activities.ContactWithParentsActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.PermissionsDialogActivity_;
import com.dralaza.ourschoolbus.services.beacons.ScanBeaconService_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D6-D8: children aboard sent while the route runs, children in range, contacting their parents. */
public class DriverBeaconsTest extends AppTest {
    /** Seeded beacons: uuid, a major of each student's own (Yousef 1, Noor 2, Layla 3, Khalid 4), minor as before. */
    private static final String BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    /**
     * Major 3 and minor 2 as passed to iBeacon; the tests expect this beacon to appear as student
     * id 2 in the route's inBus set and as the single listed child.
     */
    private static final int[] LAYLA = {3, 2};

    @Test
    public void childrenAboardAreSentWhileTheRouteRuns() {
        MainMapActivity_ shell = driverShell();
        startRoute(shell);
        // The server must record the start before scanning, so the beacon is reported only while
        // the route runs.
        waitFor(() -> "start".equals(servers.state.routes.get(1).status));
        scanUntil(() -> !servers.state.routes.get(1).inBus.isEmpty(), LAYLA);
        assertEquals(Collections.singleton(2), servers.state.routes.get(1).inBus);
    }

    @Test
    public void aRouteAlreadyRunningAtLoginIsScannedWithoutStart() {
        // The route is already marked started on the server before login, so the app learns of it
        // from its sync and no menu tap is needed.
        startOnServer(1);
        driverShell();
        scanUntil(() -> !servers.state.routes.get(1).inBus.isEmpty(), LAYLA);
        assertEquals(Collections.singleton(2), servers.state.routes.get(1).inBus);
    }

    @Test
    public void aRunningRouteIsScannedOnceLocationIsAllowedAfterARefusal() {
        startOnServer(1);
        Application app = RuntimeEnvironment.getApplication();
        // Only the Bluetooth LE feature is set here; location permission is withheld, which
        // produces the refusal.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainMapActivity_ shell = login(launch(), DRIVER_PHONE, DRIVER_PASSWORD);
        waitFor(() -> new DataManager(shell).dataSynchronized() && service(ScanBeaconService_.class) != null);
        next(PermissionsDialogActivity_.class);   // the refusal is explained

        // Granting location afterwards is enough for the scan to list the child, with no new
        // login.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListView list = childrenInRange(shell);
        scanUntil(() -> list.getCount() > 0, LAYLA);
        assertEquals(Collections.singletonList("Layla Haddad"), names(list));
    }

    @Test
    public void childrenInRangeAreListed() {
        ListView list = childrenInRange(driverShell());
        scanUntil(() -> list.getCount() > 0, LAYLA);
        assertEquals(Collections.singletonList("Layla Haddad"), names(list));
    }

    @Test
    public void noChildInRangeSaysSo() {
        MainMapActivity_ shell = driverShell();
        ListView list = childrenInRange(shell);
        View empty = shell.findViewById(R.id.children_in_range_empty_text_view);
        // No beacons are passed, so the loop runs until the empty-state text shows or, against
        // expectations, a row appears.
        scanUntil(() -> empty.getVisibility() == View.VISIBLE || list.getCount() > 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getCount());
    }

    @Test
    public void parentsOfAChildInRangeAreCalledAndNotified() {
        ListView list = childrenInRange(driverShell());
        scanUntil(() -> list.getCount() > 0, LAYLA);
        // Clicks the row by the position of the child's name, not by a fixed index.
        shadowOf(list).performItemClick(names(list).indexOf("Layla Haddad"));
        ContactWithParentsActivity_ contact = next(ContactWithParentsActivity_.class);
        ListView parents = (ListView) contact.findViewById(R.id.parents_list_view);
        // Waits for the parents to load before their row views are built.
        waitFor(() -> parents.getCount() == 1);
        shadowOf(parents).populateItems();
        View row = parents.getChildAt(0);
        assertEquals("Mariam Haddad", text(row, R.id.parent_name_text_view));

        assertTrue(row.findViewById(R.id.call_to_parent_button).performClick());
        waitFor(() -> true);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the parent's number with its country code.
        assertEquals("tel:971501234567", dial.getDataString());

        assertTrue(row.findViewById(R.id.push_to_parent_button).performClick());
        String sent = contact.getString(R.string.notification_has_been_send_successfully);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The push goes to user 1 and carries the event name and the student id as data.
        assertEquals("DRIVER_MESSAGE", servers.state.pushesTo(1).get(0).data.get("event"));
        assertEquals("2", servers.state.pushesTo(1).get(0).data.get("student_id"));
    }

    /** The driver's shell after login and its first sync, on a phone with Bluetooth LE, location and calls allowed. */
    private static MainMapActivity_ driverShell() {
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is needed for the call button in the contact test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainMapActivity_ shell = login(launch(), DRIVER_PHONE, DRIVER_PASSWORD);
        // Both the finished sync and the created scan service are required, since childrenInRange
        // binds that service afterwards.
        waitFor(() -> new DataManager(shell).dataSynchronized() && service(ScanBeaconService_.class) != null);
        return shell;
    }

    private static void startRoute(MainMapActivity_ shell) {
        Menu menu = ((Toolbar) shell.findViewById(R.id.toolbar)).getMenu();
        // The start item exists only once the route is known, so the test waits for it to be
        // present and visible.
        waitFor(() -> menu.findItem(R.id.start_route) != null && menu.findItem(R.id.start_route).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.start_route, 0));
    }

    /** Opens the drawer's "children in range"; the host hands the app's bind the running scan service. */
    private static ListView childrenInRange(MainMapActivity_ shell) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, ScanBeaconService_.class);
        // Robolectric does not bind real services, so the app's bindService for this component
        // receives the binder of the service already running.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service(ScanBeaconService_.class).onBind(new Intent().setComponent(name)));
        select(shell, R.id.nav_children_in_range);
        waitFor(() -> shell.findViewById(R.id.children_in_range_list_view) != null);
        return (ListView) shell.findViewById(R.id.children_in_range_list_view);
    }

    private static List<String> names(ListView list) {
        // Builds the row views so getChildCount and getChildAt see every item.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.child_name_item));
        return names;
    }

    /**
     * The host's Bluetooth: runs the scan job the beacon library scheduled, then reports the given
     * iBeacons (major, minor) to the scanner twice in each 5 s scan cycle until the condition holds.
     */
    private static void scanUntil(BooleanSupplier done, int[]... beacons) {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Waits for a one-off job; periodic jobs are left to the scheduler.
        waitFor(() -> jobs.getAllPendingJobs().stream().anyMatch(job -> !job.isPeriodic()));
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.isPeriodic()) continue;
            // Cancelled before running, so the same job is not run again by a later call.
            jobs.cancel(job.getId());
            try {
                // Builds the job service by its class name and calls onStartJob directly with
                // parameters made from the job's id and extras.
                Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get()
                        .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // At most 24 rounds of 2.5 s of main-looper time, 60 s in all, ending early once the
        // condition holds.
        for (int halfCycle = 0; halfCycle < 24 && !done.getAsBoolean(); halfCycle++) {
            // A scan callback must be registered before results can be reported.
            waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
                for (int[] beacon : beacons)
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                            adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", beacon[0], beacon[1])),
                            ScanRecord.parseFromBytes(iBeacon(beacon[0], beacon[1])), -60, SystemClock.elapsedRealtimeNanos()));
            // Real sleeps give background threads time, and the main looper is advanced half a
            // scan cycle in between.
            sleep(250);
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            sleep(100);
            waitFor(() -> true);
        }
        // Fails the test through waitFor if the condition was not reached within the rounds.
        waitFor(done);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15, uuid, major, minor, power. */
    private static byte[] iBeacon(int major, int minor) {
        UUID uuid = UUID.fromString(BEACON_UUID);
        // 30 bytes: 9 header bytes, 16 for the uuid, 2 each for major and minor and 1 for power;
        // the length byte 26 counts everything after it.
        return ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown as an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
