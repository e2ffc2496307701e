/*
 * Exercises the child editor screen reached from the child info screen, checking each edit against
 * the student record the test servers keep. Each test logs in as the parent through editor(),
 * types or picks values and presses the toolbar's done item. It then acknowledges the success
 * dialog through saved() before reading the record, so the server write has landed before any
 * assertion. Beacon scans are fed by calling the ranging notifiers the scan screen registered.
 * Addresses are picked by map taps, by the address search screen and by QR results handed back as
 * the host's scanner would. Server errors tied to a field show under that input; an error naming
 * no field shows in a dialog.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralaza.ourschoolbus.presentation.views.activities.ChangeBeaconInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ChildInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ScanNearestBeaconsActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.SearchAddressScreenActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServers;
import standin.State;

import static com.dralaza.ourschoolbus.ParentChildrenTest.handBack;
import static com.dralaza.ourschoolbus.ParentChildrenTest.dialogText;
import static com.dralaza.ourschoolbus.ParentChildrenTest.menu;
import static com.dralaza.ourschoolbus.ParentChildrenTest.press;
import static com.dralaza.ourschoolbus.ParentChildrenTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's editor (P11-P13): profile, beacon (typed or scanned), address (search, map tap, QR code). */
public class ChildEditorTest extends AppTest {

    @Test
    public void editProfileBeaconAndAddress() {
        ChangeBeaconInfoActivity_ editor = editor();
        type(editor, R.id.child_email_text_input_edit_text, "yousef@");
        type(editor, R.id.child_name_text_input_edit_text, "Yousef A. Haddad");
        menu(editor, R.id.action_done);
        // The malformed email is read back at once, with no waitFor, so the editor sets this error
        // on the main looper before any request is made.
        assertEquals(editor.getString(R.string.incorrect_email_format),
                ((TextInputLayout) editor.findViewById(R.id.child_email_text_input_layout)).getError().toString());
        type(editor, R.id.child_email_text_input_edit_text, "yousef@example.com");
        // Switching to the beacon section with unsaved profile edits raises a dialog, and its
        // positive button saves them, as the success dialog that follows confirms.
        click(editor, R.id.beacon_info_button_text);
        Dialog save = waitForDialog();
        press(save, android.R.id.button1);
        saved(editor);
        // Exactly one PUT to this student's path is recorded, so the dialog's save sent the
        // profile edits a single time.
        assertEquals(1, servers.state.requests.stream().filter(r -> r.startsWith("PUT /api/v1/student/1")).count());
        assertEquals("Yousef A. Haddad", student(1).name);
        assertEquals("yousef@example.com", student(1).email);

        // Only the minor field changes here; the save goes through the same done item and success
        // dialog.
        type(editor, R.id.activity_change_beacon_info_minor_edit_text, "7");
        menu(editor, R.id.action_done);
        saved(editor);
        assertEquals(7, student(1).minor);

        click(editor, R.id.address_info_button_text);
        // A tap on the address map is resolved to an address asynchronously, so the next wait
        // polls until the field shows the resolved street before saving.
        map(editor).clickMap(new LatLng(25.2467, 55.3046));
        waitFor(() -> text(editor, R.id.child_address_text_input_edit_text).startsWith("22 Kuwait Street"));
        menu(editor, R.id.action_done);
        saved(editor);
        assertEquals("22 Kuwait Street, Al Karama, Dubai, United Arab Emirates", student(1).address);
        // The saved record carries the tapped latitude, so the coordinates are sent along with the
        // address text; 1e-6 allows for rounding.
        assertEquals(25.2467, student(1).lat, 1e-6);
    }

    @Test
    public void serverFieldErrorsShowUnderTheirFields() {
        ChangeBeaconInfoActivity_ editor = editor();
        // The server already holds this national id, so it rejects the save with an error bound to
        // the national id field.
        type(editor, R.id.child_code_text_input_edit_text, "784201723456782");
        menu(editor, R.id.action_done);
        TextInputLayout natId = (TextInputLayout) editor.findViewById(R.id.child_code_text_input_layout);
        // The error arrives asynchronously, so the wait polls until the layout holds non-empty
        // error text.
        waitFor(() -> natId.getError() != null && natId.getError().length() > 0);
        assertEquals("A student with this national id is already registered.", natId.getError().toString());
        // The record keeps its old id, so a rejected save changes nothing on the server.
        assertEquals("784201512345671", student(1).nationalId);
    }

    @Test
    public void serverErrorOfNoFieldShowsInTheDialog() {
        ChangeBeaconInfoActivity_ editor = editor();
        // The servers' threads read this state too, so changes to it are made under its lock.
        synchronized (servers.state) {
            // meanwhile the child is taken off the parent's account
            student(1).parentIds.remove(Integer.valueOf(1));
        }
        type(editor, R.id.child_name_text_input_edit_text, "Yousef A. Haddad");
        menu(editor, R.id.action_done);
        // With the student no longer linked to parent 1, the update fails with a message that
        // names no field, and the editor shows it in a dialog.
        assertTrue(dialogText(waitForDialog()).contains("The student was not found."));
    }

    @Test
    public void scanNearestBeaconsAndTakeOne() {
        // The location permission is granted and Bluetooth LE is reported as present before the
        // editor opens the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ChangeBeaconInfoActivity_ editor = editor();
        click(editor, R.id.beacon_info_button_text);
        click(editor, R.id.scan_beacons_button);
        ScanNearestBeaconsActivity_ scan = next(ScanNearestBeaconsActivity_.class);
        // The scan screen opens with a dialog, which is accepted before any results are fed.
        press(waitForDialog(), android.R.id.button1);
        // The library computes each beacon's distance from its RSSI and tx power through this
        // calculator, so one is set before beacons are handed over.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        // Both beacons share major 12. The tap on row 0 must yield minor 35, so the stronger
        // beacon (-50) is expected to head the list.
        List<Beacon> near = Arrays.asList(beacon(12, 34, -80), beacon(12, 35, -50));
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.scan_beacons_result_list);
        // Each poll feeds the beacons to every notifier registered so far, because ranging may
        // start only after the screen's own setup.
        waitFor(() -> {
            // The notifiers are walked over a copy, so registrations made during delivery do not
            // disturb the loop.
            for (RangeNotifier n : new ArrayList<>(BeaconManager.getInstanceForApplication(scan).getRangingNotifiers()))
                n.didRangeBeaconsInRegion(near, new Region("rangingId", null, null, null));
            return list.getAdapter().getItemCount() == 2;
        });
        // A short idle lets the list lay out its rows, so getChildAt(0) returns a row view.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(list.getChildAt(0).performClick());
        // handBack delivers the scan screen's result to the editor, which fills the UUID, major
        // and minor fields from the tapped beacon.
        handBack(editor, scan);
        assertEquals("b9407f30-f5f8-466e-aff9-25556b57fe6d", text(editor, R.id.activity_change_beacon_info_uuid_edit_text));
        assertEquals("12", text(editor, R.id.activity_change_beacon_info_major_edit_text));
        assertEquals("35", text(editor, R.id.activity_change_beacon_info_minor_edit_text));
    }

    @Test
    public void addressBySearch() {
        ChangeBeaconInfoActivity_ editor = editor();
        SearchAddressScreenActivity_ search = searchSafa(editor);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.addresses_results);
        // Tapping the result fetches the place's details; the screen finishes once it has them.
        assertTrue(results.getChildAt(0).performClick());
        waitFor(search::isFinishing);
        handBack(editor, search);
        assertEquals("31, Al Safa Street, Dubai, United Arab Emirates", text(editor, R.id.child_address_text_input_edit_text));
        menu(editor, R.id.action_done);
        saved(editor);
        // The saved latitude comes from the picked place's details, not from any typed text.
        assertEquals(25.2170, student(1).lat, 1e-6);
    }

    @Test
    public void addressSearchWithoutAConnectionStaysOpen() throws Exception {
        ChangeBeaconInfoActivity_ editor = editor();
        SearchAddressScreenActivity_ search = searchSafa(editor);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.addresses_results);

        // the phone loses its connection: the place's details, then a new search, fail
        int http = servers.httpPort(), traccar = servers.traccarPort(), socket = servers.socketPort();
        // The ports were kept beforehand so the servers can start again on the same addresses,
        // which leaves running servers for the @After step to stop.
        servers.stop();
        assertTrue(results.getChildAt(0).performClick());
        // A failed details request must still hide the progress bar. A new search that fails does
        // the same, with the search icon back and the screen left open.
        waitFor(() -> search.findViewById(R.id.search_progress_bar).getVisibility() == View.GONE);
        type(search, R.id.search_edit_text, "Safa Street");
        waitFor(() -> search.findViewById(R.id.search_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_image_view).getVisibility());
        assertFalse(search.isFinishing());
        servers = StandInServers.start(http, traccar, socket);
    }

    /** Opens the address search from the editor and types "Safa" until its one result shows. */
    private SearchAddressScreenActivity_ searchSafa(ChangeBeaconInfoActivity_ editor) {
        click(editor, R.id.address_info_button_text);
        // Tapping the address field opens the search screen instead of taking typed text.
        click(editor, R.id.child_address_text_input_edit_text);
        SearchAddressScreenActivity_ search = next(SearchAddressScreenActivity_.class);
        type(search, R.id.search_edit_text, "Safa");
        // The wait ends when the adapter holds exactly one result, the row that callers tap as row
        // 0.
        waitFor(() -> ((RecyclerView) search.findViewById(R.id.addresses_results)).getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return search;
    }

    @Test
    public void addressFromQrCodeParsedByTheServer() {
        ChangeBeaconInfoActivity_ editor = editor();
        click(editor, R.id.address_info_button_text);
        // The server parses the QR contents; a code with no coordinates gets an error dialog,
        // which is dismissed before the second scan.
        scanQr(editor, "https://example.com/no-location");
        assertTrue(dialogText(waitForDialog()).contains("This QR code holds no location."));
        press(waitForDialog(), android.R.id.button1);

        scanQr(editor, "https://maps.google.com/?q=25.2215,55.2760");
        // This code carries coordinates, which come back as an address that is shown in the field.
        waitFor(() -> text(editor, R.id.child_address_text_input_edit_text).startsWith("9 Al Hudaiba Road"));
        menu(editor, R.id.action_done);
        saved(editor);
        assertEquals(55.2760, student(1).lng, 1e-6);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Logs in, opens Yousef's info and his editor. */
    private static ChangeBeaconInfoActivity_ editor() {
        // The row 0 child is the one whose server record the tests read as student(1).
        ChildInfoActivity_ info = ChildInfoTest.childInfo(0);
        click(info, R.id.child_info_beacon_button);
        ChangeBeaconInfoActivity_ editor = next(ChangeBeaconInfoActivity_.class);
        // An extra idle lets the editor's posted start-up work run before the caller types into
        // it.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Taps the QR code row; the host's scanner reads this code and hands it back. */
    private static void scanQr(Activity editor, String contents) {
        click(editor, R.id.qr_code_scan_layout);
        // The scanner activity is never launched. Its start intent is taken off the queue and
        // answered with the contents in the result extras the editor reads.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        ShadowLooper.idleMainLooper();
    }

    /** The map of a MapView, as the SDK hands it over. */
    static GoogleMap map(Activity screen) {
        // getMapAsync hands the map over in a callback, so a one-slot array carries it out of the
        // lambda and waitFor polls until the slot is set.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.select_address_map_view)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The success dialog of a save, acknowledged. */
    private static void saved(Activity editor) {
        Dialog done = waitForDialog();
        // The dialog text doubles as the failure message, so a failed save shows the server's
        // wording in the assertion.
        assertTrue(dialogText(done), dialogText(done).contains(editor.getString(R.string.student_profile_has_been_update_successfully)));
        press(done, android.R.id.button1);
    }

    /** A beacon the phone's scanner reports, of the iBeacon kind the app ranges. */
    private static Beacon beacon(int major, int minor, int rssi) {
        // The tx power is the signal expected at one metre, which the distance calculator weighs
        // against the RSSI.
        return new Beacon.Builder().setId1("b9407f30-f5f8-466e-aff9-25556b57fe6d").setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(rssi).setTxPower(-59).build();
    }

    private State.Student student(int id) {
        // Reads under the state's lock, since the server threads write it. The returned record is
        // live and can change after the lock is released.
        synchronized (servers.state) {
            return servers.state.students.get(id);
        }
    }
}
