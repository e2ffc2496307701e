/*
 * Translates student records between the REST API form and the child business model in both
 * directions, and both static methods return null for null input. Coordinates travel as strings on
 * the API side and as doubles in the model. In the model, -200.0 stands in for a missing value, so
 * an absent coordinate round-trips back to null.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.models.APIStudentModel;
import com.dralaza.ourschoolbus.utils.DateUtils;

/**
 * Converts APIStudentModel from rest api to businessModel, viceversa.
 */
public class ChildModelMapper {

    public ChildModelMapper(){
        //does nothing.
    }

    public static ChildModel convertFromApiModel(APIStudentModel studentModel){
        if(studentModel == null)
            return null;

        ChildModel childModel = new ChildModel();
        childModel.setId(studentModel.getStudentId());
        //-200.0 marks an unknown coordinate
        childModel.setLat(studentModel.getLatitudeOnRoute() != null ? Double.parseDouble(studentModel.getLatitudeOnRoute()) : -200.0);
        childModel.setLng(studentModel.getLongitudeOnRoute() != null ? Double.parseDouble(studentModel.getLongitudeOnRoute()) : -200.0);
        childModel.setName(studentModel.getStudentName());
        childModel.setRouteId(studentModel.getRouteId());
        childModel.setAddress(studentModel.getAddress());
        childModel.setNationalId(studentModel.getStudentNatId());
        childModel.setImageId(studentModel.getImageId());
        childModel.setEmail(studentModel.getEmail());
        childModel.setPhoneCode(studentModel.getPhone_code());
        childModel.setPhone(studentModel.getPhone_number());
        childModel.setSchoolName(studentModel.getSchool());
        childModel.setSchoolId(studentModel.getSchoolId());
        childModel.setBeaconMajor(studentModel.getBeaconMajor());
        childModel.setBeaconMinor(studentModel.getBeaconMinor());
        childModel.setBeconUuid(studentModel.getUUID());
        // Exclusion dates are reformatted by DateUtils on the way in, and a null date stays null
        // rather than being passed to the converter.
        childModel.setExcludedFrom(studentModel.getExcludedFrom() != null ? DateUtils.convertDateToLocalFormat(studentModel.getExcludedFrom()) : null);
        childModel.setExcludedUntil(studentModel.getExcludedUntil() != null ? DateUtils.convertDateToLocalFormat(studentModel.getExcludedUntil()) : null);
        childModel.setStatus(studentModel.getStatus());
        childModel.setEditable(studentModel.isEditable());
        childModel.setDriverName(studentModel.getDriverName());
        childModel.setDriverPhone(studentModel.getDriverPhone());
        childModel.setBusNumber(studentModel.getBusNumber());

        return childModel;
    }

    /**
     * The reverse direction copies fewer fields than convertFromApiModel, leaving phone code,
     * status, editable flag, driver name, driver phone and bus number unset on the API model.
     */
    public static APIStudentModel convertToApiModel(ChildModel childModel) {
        if(childModel == null)
            return null;

        APIStudentModel studentModel = new APIStudentModel();
        studentModel.setStudentId(childModel.getId());
        // The exact comparison with -200.0 works because the sentinel is stored as that same
        // literal; any other value, for example 24.71, becomes the string "24.71".
        studentModel.setLatitudeOnRoute(childModel.getLat() != -200.0 ? String.valueOf(childModel.getLat()) : null);
        studentModel.setLongitudeOnRoute(childModel.getLng() != -200.0 ? String.valueOf(childModel.getLng()) : null);
        studentModel.setStudentName(childModel.getName());
        studentModel.setStudentNatId(childModel.getNationalId());
        studentModel.setRouteId(childModel.getRouteId());
        studentModel.setAddress(childModel.getAddress());
        studentModel.setImageId(childModel.getImageId());
        studentModel.setEmail(childModel.getEmail());
        studentModel.setPhone_number(childModel.getPhone());
        studentModel.setSchool(childModel.getSchoolName());
        studentModel.setSchoolId(childModel.getSchoolId());
        studentModel.setBeaconMajor(childModel.getBeaconMajor());
        studentModel.setBeaconMinor(childModel.getBeaconMinor());
        studentModel.setUUID(childModel.getBeconUuid());
        // Exclusion dates are passed back exactly as held in the child model, without a conversion
        // through DateUtils.
        studentModel.setExcludedFrom(childModel.getExcludedFrom());
        studentModel.setExcludedUntil(childModel.getExcludedUntil());

        return studentModel;
    }

}
