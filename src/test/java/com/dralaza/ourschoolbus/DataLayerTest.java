/*
 * Exercises the data layer under Robolectric: the student and bus-location repositories with their
 * SQL specifications, a schema upgrade from an older database file, the shared preferences, the
 * Mercator round trip and the use case that places a bus on a route step. The two private
 * factories at the end build minimal models that each test stores, queries or compares. Each test
 * makes its own repositories. The upgrade test writes the old file first and calls
 * FlowManager.init afterwards, so the repository queries that follow open that file rather than a
 * fresh one.
 */
package com.dralaza.ourschoolbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralaza.ourschoolbus.data.SharedPreferencesManager;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.BusImportantLocationsSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationsBetweenInterval;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByIdSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByUuidSqlSpecification;
import com.dralaza.ourschoolbus.domain.interactor.arrive_analizer.LocationOnRouteUseCase;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.Location;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.domain.model.RouteStep;
import com.dralaza.ourschoolbus.domain.model.RouteStepLocation;
import com.dralaza.ourschoolbus.utils.MathUtils;
import com.google.android.gms.maps.model.LatLng;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The committed repositories and specifications on the DBFlow stand-in's database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void addingAStudentAgainReplacesTheRowWithTheSameServerId() {
        StudentRepository students = new StudentRepository();
        students.add(child(7, "Yousef", 11));
        // The second child with server id 7 replaces the first rather than adding a row, so the
        // table ends with two rows, ids 7 and 8, and id 7 carries the later name.
        students.addAll(Arrays.asList(child(7, "Yousef Haddad", 11), child(8, "Lina", 12)));

        // A null specification returns every row.
        assertEquals(2, students.query(null).size());
        assertEquals("Yousef Haddad", students.querySingle(new StudentByIdSqlSpecification(7)).getName());
        // The assertions show the set is matched against the beacon major: only child 8 carries
        // 12, and nothing carries 99, so exactly one row comes back.
        List<ChildModel> inRange = students.query(new StudentByUuidSqlSpecification(new HashSet<>(Arrays.asList(12, 99))));
        assertEquals(1, inRange.size());
        assertEquals(8, inRange.get(0).getId());
    }

    @Test
    public void locationsOfABusInATimeWindowComeNewestFirst() {
        BusLocationRepository locations = new BusLocationRepository();
        // Bus 1 has fixes at 1000, 3000 and 9000 ms and bus 2 one at 2000 ms, so the window must
        // filter by bus as well as by time.
        locations.addAll(Arrays.asList(location(1, 1000), location(1, 3000), location(2, 2000), location(1, 9000)));

        // For bus 1 between 1000 and 5000: 9000 falls outside, bus 2's 2000 is excluded, and the
        // lower bound 1000 is kept, leaving two rows ordered 3000 then 1000.
        List<BusLocationModel> window = locations.query(new LocationsBetweenInterval(1000, 5000, 1));
        assertEquals(2, window.size());
        assertEquals(3000, window.get(0).timeInMSeconds);
        assertEquals(1000, window.get(1).timeInMSeconds);
    }

    @Test
    public void anOlderDatabaseIsUpgradedKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Removes any file left by an earlier test, so the version 1 schema below is what DBFlow
        // finds.
        context.deleteDatabase("SchoolBus.db");
        SQLiteDatabase old = context.openOrCreateDatabase("SchoolBus.db", Context.MODE_PRIVATE, null);
        // version 1: the student table before the beacon, absence and driver columns
        old.execSQL("CREATE TABLE `Student`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`studentId` INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "`name` TEXT,`email` TEXT,`phoneCode` TEXT,`phone` TEXT,`latitude` REAL,`longitude` REAL,`routeId` INTEGER,"
                + "`imageId` TEXT,`schoolId` INTEGER,`schoolName` TEXT,`address` TEXT,`nationalId` TEXT)");
        // One row whose survival through the upgrade is checked below.
        old.execSQL("INSERT INTO `Student`(`studentId`,`name`) VALUES (5, 'Karim')");
        // Version 1 makes the next open take the database through the upgrade steps instead of
        // creating it anew.
        old.setVersion(1);
        old.close();
        FlowManager.init(context);

        StudentRepository students = new StudentRepository();
        ChildModel kept = students.querySingle(new StudentByIdSqlSpecification(5));
        assertEquals("Karim", kept.getName());
        // The column added by the upgrade is null for the row that predates it.
        assertNull(kept.getDriverName());
        ChildModel updated = child(5, "Karim", 3);
        updated.setDriverName("Omar Khalil");
        // Adding with the same server id replaces the row, which now writes the new driver and
        // beacon columns.
        students.add(updated);
        assertEquals("Omar Khalil", students.querySingle(new StudentByIdSqlSpecification(5)).getDriverName());
        assertEquals(3, students.querySingle(new StudentByIdSqlSpecification(5)).getBeaconMajor());
    }

    @Test
    public void importantLocationsOfABusAskOnlyForTheConditionsGiven() {
        // each condition goes into the query; the database takes no empty one
        assertFalse(Arrays.asList(new BusImportantLocationsSpecification(1).whereSqlConditions()).contains(null));
        // Checked with the bus id alone and again with a latitude and longitude as well.
        assertFalse(Arrays.asList(new BusImportantLocationsSpecification(1, 25.2, 55.27).whereSqlConditions()).contains(null));
    }

    @Test
    public void positionsThatDifferOnlyInTimeAreOneSetMember() {
        // Equality and hashing ignore the time, so two fixes of one bus at one point make a single
        // set member.
        assertEquals(1, new HashSet<>(Arrays.asList(location(1, 1000), location(1, 2000))).size());
    }

    @Test
    public void theUpdateNoticeFlagAndTheVersionOnTheWebAreKeptApart() {
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setRecentAppVersionOnWeb(7);
        // Storing the web version alone does not raise the notice flag.
        assertFalse(preferences.needShowUpdatesNotification());
        preferences.setShowUpdatesNotification(true);
        assertTrue(preferences.needShowUpdatesNotification());
        // Setting the flag left the stored version unchanged.
        assertEquals(7, preferences.getRecentAppVersionOnWeb());
    }

    @Test
    public void theEllipsoidalMercatorInverseGivesBackThePosition() {
        MathUtils.Point projected = MathUtils.mercatorProjectionPoint(25.2, 55.27);
        MathUtils.Point back = MathUtils.convertMercatorProjectionToGpsPoint(projected.x, projected.y);
        // Projecting and inverting must give back the first argument in x and the second in y,
        // each within 1e-7 degrees.
        assertEquals(25.2, back.x, 1e-7);
        assertEquals(55.27, back.y, 1e-7);
    }

    @Test
    public void onARoadDrivenThereAndBackTheBusIsOnTheStepItMovesAlong() {
        // the steps' points carry more digits than the route line decoded from its polyline
        Location south = new Location(25.2000004, 55.2700003), north = new Location(25.2100004, 55.2700003);
        RouteModel route = new RouteModel(1, null, true);
        // Step 0 runs south to north and step 1 back along the same road, so every point of the
        // road lies on both steps.
        route.setRouteSteps(Arrays.asList(new RouteStep(0, 0, 0, 0, south, north, south.distanceTo(north)),
                new RouteStep(1, 0, 1, 0, north, south, north.distanceTo(south))));
        // The decoded line goes out and back over the same two points.
        route.setRouteLatLngPoints(Arrays.asList(new LatLng(25.2, 55.27), new LatLng(25.21, 55.27), new LatLng(25.2, 55.27)));
        BusLocationModel before = location(1, 1000), after = location(1, 2000), now = location(1, 3000);
        before.lat = 25.208;   // heading south, back to the start
        after.lat = 25.207;
        // Latitude falls from 25.208 to 25.207 to 25.206, so the bus moves south, along step 1.
        now.lat = 25.206;
        // Stored before the use case runs, so the earlier fixes of bus 1 are already in the
        // database.
        new BusLocationRepository().addAll(Arrays.asList(before, after));

        // One-element arrays let the anonymous subscriber write results back to the test method.
        RouteStepLocation[] found = new RouteStepLocation[1];
        boolean[] done = new boolean[1];
        new LocationOnRouteUseCase(route, now, 1, -1).execute(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                // An error also ends the wait, so a failure shows up as the null assertion below
                // rather than a hang.
                done[0] = true;
            }

            @Override
            public void onNext(Object location) {
                found[0] = (RouteStepLocation) location;
            }
        });
        AppTest.waitFor(() -> done[0]);
        assertNotNull(found[0]);
        // Although the position lies on both steps, the direction of travel selects the return
        // leg.
        assertEquals(1, found[0].getStep().getStepNumber());
    }

    /**
     * Sets only the server id, name and beacon major; every other field keeps its default.
     */
    private static ChildModel child(int id, String name, int beaconMajor) {
        ChildModel child = new ChildModel();
        child.setId(id);
        child.setName(name);
        child.setBeaconMajor(beaconMajor);
        return child;
    }

    /**
     * Every fix sits at the same point, so fixes differ only in bus and time.
     */
    private static BusLocationModel location(int busId, long time) {
        BusLocationModel location = new BusLocationModel();
        location.busId = busId;
        location.lat = 25.2;
        location.lng = 55.27;
        location.timeInMSeconds = time;
        return location;
    }
}
