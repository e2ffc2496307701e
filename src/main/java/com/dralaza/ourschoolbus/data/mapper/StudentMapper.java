/*
 * Converts between the Student database row and the ChildModel domain object, copying each of the
 * 21 fields one to one in both directions. Besides the student's own identity, contact, home
 * location and beacon fields, each row also stores the school name and id, route id, an exclusion
 * window, and a driver name and phone and a bus number, so these travel with the student.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.Student;
import com.dralaza.ourschoolbus.domain.model.ChildModel;

public class StudentMapper {

    public static ChildModel convertToDomainModel(Student student){
        ChildModel childModel = new ChildModel();
        childModel.setId(student.studentId);
        childModel.setName(student.name);
        // The row's latitude and longitude become the model's lat and lng, and studentId becomes
        // id; the other fields keep the same names on both sides.
        childModel.setLat(student.latitude);
        childModel.setLng(student.longitude);
        childModel.setAddress(student.address);
        // Beacon major, minor and uuid are copied as stored; the uuid field is spelled beconUuid
        // on both types.
        childModel.setBeaconMajor(student.beaconMajor);
        childModel.setBeconUuid(student.beconUuid);
        childModel.setBeaconMinor(student.beaconMinor);
        childModel.setEmail(student.email);
        childModel.setPhoneCode(student.phoneCode);
        childModel.setPhone(student.phone);
        childModel.setImageId(student.imageId);
        childModel.setSchoolName(student.schoolName);
        childModel.setSchoolId(student.schoolId);
        childModel.setNationalId(student.nationalId);
        childModel.setRouteId(student.routeId);
        // The exclusion bounds are copied unchanged, with no check on their order.
        childModel.setExcludedFrom(student.excludedFrom);
        childModel.setExcludedUntil(student.excludedUntil);
        childModel.setDriverName(student.driverName);
        childModel.setDriverPhone(student.driverPhone);
        childModel.setBusNumber(student.busNumber);
        return childModel;
    }

    /**
     * Mirror of convertToDomainModel; a field added to one method must be added to the other, or
     * it is lost on a round trip.
     */
    public static Student convertFromDomainModel(ChildModel studentModel){
        Student student = new Student();
        student.studentId = studentModel.getId();
        student.name = studentModel.getName();
        student.latitude = studentModel.getLat();
        student.longitude = studentModel.getLng();
        student.address = studentModel.getAddress();
        student.beaconMajor = studentModel.getBeaconMajor();
        student.beaconMinor = studentModel.getBeaconMinor();
        student.beconUuid = studentModel.getBeconUuid();
        student.email = studentModel.getEmail();
        student.phoneCode = studentModel.getPhoneCode();
        student.phone = studentModel.getPhone();
        student.imageId = studentModel.getImageId();
        student.nationalId = studentModel.getNationalId();
        student.schoolName = studentModel.getSchoolName();
        student.schoolId = studentModel.getSchoolId();
        student.routeId = studentModel.getRouteId();
        student.excludedFrom = studentModel.getExcludedFrom();
        student.excludedUntil = studentModel.getExcludedUntil();
        student.driverName = studentModel.getDriverName();
        student.driverPhone = studentModel.getDriverPhone();
        student.busNumber = studentModel.getBusNumber();
        return student;
    }
}
