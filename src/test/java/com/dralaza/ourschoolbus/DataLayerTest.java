package com.dralaza.ourschoolbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationsBetweenInterval;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByIdSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.StudentByUuidSqlSpecification;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The committed repositories and specifications on the DBFlow stand-in's database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void addingAStudentAgainReplacesTheRowWithTheSameServerId() {
        StudentRepository students = new StudentRepository();
        students.add(child(7, "Yousef", 11));
        students.addAll(Arrays.asList(child(7, "Yousef Haddad", 11), child(8, "Lina", 12)));

        assertEquals(2, students.query(null).size());
        assertEquals("Yousef Haddad", students.querySingle(new StudentByIdSqlSpecification(7)).getName());
        List<ChildModel> inRange = students.query(new StudentByUuidSqlSpecification(new HashSet<>(Arrays.asList(12, 99))));
        assertEquals(1, inRange.size());
        assertEquals(8, inRange.get(0).getId());
    }

    @Test
    public void locationsOfABusInATimeWindowComeNewestFirst() {
        BusLocationRepository locations = new BusLocationRepository();
        locations.addAll(Arrays.asList(location(1, 1000), location(1, 3000), location(2, 2000), location(1, 9000)));

        List<BusLocationModel> window = locations.query(new LocationsBetweenInterval(1000, 5000, 1));
        assertEquals(2, window.size());
        assertEquals(3000, window.get(0).timeInMSeconds);
        assertEquals(1000, window.get(1).timeInMSeconds);
    }

    @Test
    public void anOlderDatabaseIsUpgradedKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase("SchoolBus.db");
        SQLiteDatabase old = context.openOrCreateDatabase("SchoolBus.db", Context.MODE_PRIVATE, null);
        // version 1: the student table before the beacon, absence and driver columns
        old.execSQL("CREATE TABLE `Student`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`studentId` INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "`name` TEXT,`email` TEXT,`phoneCode` TEXT,`phone` TEXT,`latitude` REAL,`longitude` REAL,`routeId` INTEGER,"
                + "`imageId` TEXT,`schoolId` INTEGER,`schoolName` TEXT,`address` TEXT,`nationalId` TEXT)");
        old.execSQL("INSERT INTO `Student`(`studentId`,`name`) VALUES (5, 'Karim')");
        old.setVersion(1);
        old.close();
        FlowManager.init(context);

        StudentRepository students = new StudentRepository();
        ChildModel kept = students.querySingle(new StudentByIdSqlSpecification(5));
        assertEquals("Karim", kept.getName());
        assertNull(kept.getDriverName());
        ChildModel updated = child(5, "Karim", 3);
        updated.setDriverName("Omar Khalil");
        students.add(updated);
        assertEquals("Omar Khalil", students.querySingle(new StudentByIdSqlSpecification(5)).getDriverName());
        assertEquals(3, students.querySingle(new StudentByIdSqlSpecification(5)).getBeaconMajor());
    }

    private static ChildModel child(int id, String name, int beaconMajor) {
        ChildModel child = new ChildModel();
        child.setId(id);
        child.setName(name);
        child.setBeaconMajor(beaconMajor);
        return child;
    }

    private static BusLocationModel location(int busId, long time) {
        BusLocationModel location = new BusLocationModel();
        location.busId = busId;
        location.lat = 25.2;
        location.lng = 55.27;
        location.timeInMSeconds = time;
        return location;
    }
}
