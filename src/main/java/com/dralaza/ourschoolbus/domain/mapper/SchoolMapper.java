/*
 * Maps an API school record to the school domain model, returning the undefined instance when the
 * record or its id is null; coordinates are copied unchanged, with no sentinel for missing values.
 */
package com.dralaza.ourschoolbus.domain.mapper;

import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.models.APISchoolModel;

public class SchoolMapper {

    public static SchoolModel schoolConvertedFromApiModel(APISchoolModel schoolModel) {

        if (schoolModel == null || schoolModel.getId() == null)
            return SchoolModel.undefinedInstance();

        SchoolModel school = new SchoolModel();

        school.setId(Integer.valueOf(schoolModel.getId()));
        school.setTitle(schoolModel.getSchoolTitle());
        school.setImageUrl(schoolModel.getSchoolImage());
        school.setLat(schoolModel.getLat());
        school.setLng(schoolModel.getLng());
        school.setAddress(schoolModel.getAddress());

        return school;
    }
}
