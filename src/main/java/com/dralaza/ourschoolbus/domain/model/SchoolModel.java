package com.dralaza.ourschoolbus.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of a school. The coordinates stay strings as the server sends them.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SchoolModel {

    public static int SCHOOL_UNDEFINED_ID = -1;
    private int id;
    private String title;
    private String imageUrl;
    private String lat;
    private String lng;
    private String address;

    /**
     * Only the id is set here, to SCHOOL_UNDEFINED_ID.
     */
    public static SchoolModel undefinedInstance(){
        SchoolModel school = new SchoolModel();
        school.setId(SCHOOL_UNDEFINED_ID);
        return school;
    }
}
