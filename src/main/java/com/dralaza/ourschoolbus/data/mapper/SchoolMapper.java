/*
 * Copies school records between the SchoolsTable database row and the SchoolModel domain object:
 * schoolId maps to the model's id, and title, imageUrl, lat, lng and address pass through
 * unchanged. Both methods read their argument's fields directly, so neither accepts null.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.SchoolsTable;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;

public class SchoolMapper {

    public static SchoolModel convertToDomainModel(SchoolsTable school){
        SchoolModel schoolModel = new SchoolModel();
        schoolModel.setId(school.schoolId);
        schoolModel.setTitle(school.title);
        schoolModel.setImageUrl(school.imageUrl);
        schoolModel.setLat(school.lat);
        schoolModel.setLng(school.lng);
        schoolModel.setAddress(school.address);
        return schoolModel;
    }

    public static SchoolsTable convertFromDomainModel(SchoolModel schoolModel){
        SchoolsTable school = new SchoolsTable();
        school.schoolId = schoolModel.getId();
        school.imageUrl = schoolModel.getImageUrl();
        school.title = schoolModel.getTitle();
        school.lat = schoolModel.getLat();
        school.lng = schoolModel.getLng();
        school.address = schoolModel.getAddress();
        return school;
    }
}
